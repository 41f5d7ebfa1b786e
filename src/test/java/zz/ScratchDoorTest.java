package zz;

import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.junit.FixMethodOrder;
import org.junit.runners.MethodSorters;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ScratchDoorTest {
    static Context old;
    @Test public void a() {
        old = RuntimeEnvironment.getApplication();
        old.getSharedPreferences("sdk", 0).edit().putString("t", "A").commit();
        System.out.println("A files " + old.getFilesDir() + " db " + old.getDatabasePath("x.db"));
        android.database.sqlite.SQLiteDatabase db = old.openOrCreateDatabase("x.db", 0, null);
        db.execSQL("create table t(a)"); db.execSQL("insert into t values(1)");
        holder = db;
    }
    static android.database.sqlite.SQLiteDatabase holder;
    @Test public void b() {
        Context now = RuntimeEnvironment.getApplication();
        System.out.println("B files " + now.getFilesDir() + " same app " + (now == old));
        System.out.println("old prefs " + old.getSharedPreferences("sdk", 0).getString("t", null));
        System.out.println("new prefs " + now.getSharedPreferences("sdk", 0).getString("t", null));
        now.getSharedPreferences("sdk", 0).edit().putString("t", "B").commit();
        System.out.println("old prefs after B write " + old.getSharedPreferences("sdk", 0).getString("t", null));
        try { android.database.Cursor c = holder.rawQuery("select count(*) from t", null); c.moveToFirst(); System.out.println("old db ok " + c.getInt(0) + " open " + holder.isOpen()); } catch (Throwable e) { System.out.println("old db " + e); }
        System.out.println("old files dir " + old.getFilesDir() + " exists " + old.getFilesDir().exists());
    }
}
