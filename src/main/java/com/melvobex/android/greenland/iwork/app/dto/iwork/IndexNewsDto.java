/*
 * One news item: id, title, two images (image and imageVertical), an introduction and the content.
 */
package com.melvobex.android.greenland.iwork.app.dto.iwork;

/**
 * 功能：资讯
 */
public class IndexNewsDto {

    private Long id;
    private String title;
    private String image;
    /**
     * A picture separate from image, so a layout can pick whichever it needs. Either may be null.
     */
    private String imageVertical;
    private String introduction;
    /**
     * Both introduction and content are plain Strings, and nothing here limits their length.
     */
    private String content;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getImageVertical() {
        return imageVertical;
    }

    public void setImageVertical(String imageVertical) {
        this.imageVertical = imageVertical;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
