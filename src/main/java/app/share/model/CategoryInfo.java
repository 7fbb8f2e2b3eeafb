package app.share.model;

public class CategoryInfo {

    public int iconRes;
    public String title;
    public String summary;

    /**
     * iconRes is unboxed, so a null iconRes throws NullPointerException.
     */
    public CategoryInfo(String title, Integer iconRes, String summary) {
        this.iconRes = iconRes;
        this.title = title;
        this.summary = summary;
    }
}
