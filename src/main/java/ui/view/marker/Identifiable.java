package ui.view.marker;

/**
 *
 * 标记接口
 *
 */

public interface Identifiable {
}
