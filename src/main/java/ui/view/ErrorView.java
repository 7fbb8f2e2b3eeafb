/*
 * ViewCallback subtype that adds no methods of its own.
 */
package ui.view;

import ui.view.callback.ViewCallback;

public interface ErrorView extends ViewCallback {
}
