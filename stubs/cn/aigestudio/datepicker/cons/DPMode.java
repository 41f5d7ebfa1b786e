// Stand-in for the calendar library's pick mode (cn.aigestudio.datepicker.cons.DPMode).
package cn.aigestudio.datepicker.cons;

/**
 * Only SINGLE here; the library's DPMode also has MULTIPLE and NONE.
 */
public enum DPMode {
    /** One date is picked at a time. */
    SINGLE
}
