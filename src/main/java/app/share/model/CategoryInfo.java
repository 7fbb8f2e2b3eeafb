package app.share.model;

public class CategoryInfo {

    public int count;
    public String title;
    public String summary;

    /**
     * count is unboxed, so a null count throws NullPointerException.
     */
    public CategoryInfo(String title, Integer count, String summary) {
        this.count = count;
        this.title = title;
        this.summary = summary;
    }
}
