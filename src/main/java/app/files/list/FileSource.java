/*
 * Lets a data source report whether it has loaded.
 */
package app.files.list;

public interface FileSource {
    boolean isLoaded();
}
