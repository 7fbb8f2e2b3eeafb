package androidx.appcompat.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorvelio.sender.filetransfer.sharefile.R;

/**
 * Stands in for androidx.appcompat.widget.SearchView: a row of the search icon (search_mag_icon),
 * the query field (search_src_text) and the clear button (search_close_btn). Each change of the
 * query and each submit goes to the query listener. Iconified, only the icon shows.
 */
public class SearchView extends LinearLayout {
    private final EditText queryText;
    private final ImageView closeButton;
    private OnQueryTextListener listener;
    private boolean iconifiedByDefault = true;

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ImageView magIcon = new ImageView(context);
        magIcon.setId(R.id.search_mag_icon);
        addView(magIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        queryText = new EditText(context);
        queryText.setId(R.id.search_src_text);
        queryText.setSingleLine(true);
        queryText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addView(queryText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        closeButton = new ImageView(context);
        closeButton.setId(R.id.search_close_btn);
        addView(closeButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        queryText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Every editor action submits here, even a blank query, and the return value is ignored;
        // androidx submits only a query that is not blank and hides the keyboard when the listener
        // returns false.
        queryText.setOnEditorActionListener((v, actionId, event) -> {
            if (listener != null) {
                listener.onQueryTextSubmit(queryText.getText().toString());
            }
            return true;
        });
        closeButton.setOnClickListener(v -> {
            if (queryText.length() > 0) {
                queryText.setText("");
                queryText.requestFocus();
            } else if (iconifiedByDefault) {
                setIconified(true);
            }
        });
        setIconified(true);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }

    public void setIconifiedByDefault(boolean iconified) {
        iconifiedByDefault = iconified;
        setIconified(iconified);
    }

    public void setIconified(boolean iconify) {
        if (iconify && !iconifiedByDefault) {
            return;
        }
        if (iconify) {
            queryText.setText("");
        }
        queryText.setVisibility(iconify ? GONE : VISIBLE);
        closeButton.setVisibility(iconify ? GONE : VISIBLE);
        if (!iconify) {
            queryText.requestFocus();
        }
    }

    /**
     * Stands in for SearchView.OnQueryTextListener. Each method returns whether it handled the
     * event; by default neither does.
     */
    public interface OnQueryTextListener {
        /**
         * In androidx both methods are abstract; these defaults let a caller implement just one.
         */
        default boolean onQueryTextSubmit(String query) {
            return false;
        }

        default boolean onQueryTextChange(String newText) {
            return false;
        }
    }
}
