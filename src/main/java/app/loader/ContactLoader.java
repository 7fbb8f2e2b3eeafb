/*
 * Loads device contacts through the loader framework and hands them to the view. release() starts
 * loader id 6 on the host fragment. onCreateLoader() builds a CursorLoader subclass whose
 * loadInBackground() reads each row's name and photo URIs into a ContactFileInfo, derives an index
 * letter from the name, and refills contactSource.items. onLoadFinished() then shows that list on
 * the view and ignores the cursor it receives. The letter comes from a spelling in which pinyin
 * tokens replace the characters the indexer maps, while other tokens keep their source text.
 */
package app.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;

import app.explore.ui.ContactsFragment;
import app.files.list.ContactSource;
import app.share.model.ContactFileInfo;
import app.util2.PinyinIndexer;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import ui.base.BasePresenter;
import ui.view.FileListView;

import java.util.ArrayList;
import java.util.List;

public class ContactLoader extends BasePresenter implements LoaderManager.LoaderCallbacks {

    public ContactSource contactSource;
    /**
     * Rows are read by column name, so the order of this array does not matter.
     */
    public String[] projection = {Contacts.DISPLAY_NAME, Contacts.PHOTO_THUMBNAIL_URI,
            Contacts.PHOTO_URI};
    /**
     * Set to contactSource.items at the end of each background load. It is null until the first
     * load finishes.
     */
    public List<ContactFileInfo> contacts;
    public ContactsFragment host;

    public ContactLoader(Context context, ContactsFragment host) {
        super();
        this.context = context;
        this.host = host;
        this.contactSource = new ContactSource();
    }

    @Override
    public void release() {
        LoaderManager mgr = LoaderManager.getInstance(host);
        // initLoader reuses an existing loader for id 6 if there is one, instead of creating a new
        // loader.
        mgr.initLoader(6, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // No selection or sort order is given, so every contact row comes back in the provider's
        // default order.
        return new ContactsLoader(context, Contacts.CONTENT_URI, projection, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ((FileListView) view).showFiles(contacts);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    private class ContactsLoader extends CursorLoader {

        public ContactsLoader(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = super.loadInBackground();
            if (cursor == null) {
                // A null cursor leaves contactSource.items and contacts untouched.
                return null;
            }
            // Each load starts from an empty contactSource.items, so a reload does not repeat contacts.
            contactSource.items.clear();
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
                ContactFileInfo contact = new ContactFileInfo(cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_URI)),
                        cursor.getString(cursor.getColumnIndex(Contacts.PHOTO_THUMBNAIL_URI)), name);
                String displayName = contact.getDisplayName();
                PinyinIndexer pinyinIndexer = PinyinIndexer.getInstance();
                // Split the name into latin runs and pinyin tokens (type 1 latin, 2 pinyin, 3 other)
                ArrayList<PinyinIndexer.Token> tokens = new ArrayList<>();
                // If the indexer is disabled or the name is empty, tokens stays empty and the
                // initial becomes '#'.
                if (pinyinIndexer.enabled && !TextUtils.isEmpty(displayName)) {
                    int length = displayName.length();
                    StringBuilder builder = new StringBuilder();
                    // tokenType is the type of the text waiting in builder. It starts as latin.
                    int tokenType = 1;
                    for (int pos = 0; pos < length; pos++) {
                        char ch = displayName.charAt(pos);
                        // A space ends the current run but is never appended. Spaces therefore
                        // split tokens and do not appear in the spelling.
                        if (ch == ' ') {
                            if (builder.length() > 0) {
                                pinyinIndexer.addToken(builder, tokens, tokenType);
                            }
                        } else if (ch < '\u0100') {
                            if (tokenType != 1 && builder.length() > 0) {
                                pinyinIndexer.addToken(builder, tokens, tokenType);
                            }
                            builder.append(ch);
                            tokenType = 1;
                        } else {
                            PinyinIndexer.Token token = new PinyinIndexer.Token();
                            String character = Character.toString(ch);
                            token.source = character;
                            resolve: {
                                if (ch < '\u0100') {
                                    token.type = 1;
                                    token.target = character;
                                } else {
                                    // A character that collates before the lower bound string
                                    // becomes type 3 and is its own target. A character equal to
                                    // it uses index 0.
                                    int compare = PinyinIndexer.collator.compare(character, "\u963f");
                                    if (compare >= 0) {
                                        int index;
                                        if (compare == 0) {
                                            token.type = 2;
                                            index = 0;
                                        } else {
                                            // A character that collates after the upper bound is
                                            // type 3. One equal to it uses the last boundary
                                            // index. Anything between the bounds leaves index at
                                            // -1 for the search below.
                                            compare = PinyinIndexer.collator.compare(character, "\u9fff");
                                            if (compare > 0) {
                                                token.type = 3;
                                                token.target = character;
                                                break resolve;
                                            }
                                            if (compare == 0) {
                                                token.type = 2;
                                                index = PinyinIndexer.boundaryChars.length - 1;
                                            } else {
                                                index = -1;
                                            }
                                        }
                                        token.type = 2;
                                        if (index < 0) {
                                            // Binary search for the boundary character at or below this one
                                            int high = PinyinIndexer.boundaryChars.length - 1;
                                            int low = 0;
                                            while (low <= high) {
                                                index = (low + high) / 2;
                                                compare = PinyinIndexer.collator.compare(character,
                                                        Character.toString(PinyinIndexer.boundaryChars[index]));
                                                if (compare == 0) {
                                                    break;
                                                }
                                                if (compare > 0) {
                                                    low = index + 1;
                                                    continue;
                                                }
                                                high = index - 1;
                                            }
                                        }
                                        // If the search ends without an exact match, index is the
                                        // last probe. When that probe collated above the
                                        // character, stepping down gives the boundary below it.
                                        // Example with boundaries 0 to 9 and a character between 4
                                        // and 5: the search probes 4 (greater), 7 (less), 5
                                        // (less), then stops at 5 and decrements to 4.
                                        if (compare < 0) {
                                            index--;
                                        }
                                        StringBuilder pinyin = new StringBuilder();
                                        int offset = 0;
                                        while (true) {
                                            byte[][] pinyinBytes = PinyinIndexer.pinyinBytes;
                                            // Copies the row for index byte by byte into chars,
                                            // stopping at the end of the row or at the first zero
                                            // byte.
                                            if (offset >= pinyinBytes[index].length || pinyinBytes[index][offset] == 0) {
                                                break;
                                            }
                                            pinyin.append((char) pinyinBytes[index][offset]);
                                            offset++;
                                        }
                                        // An empty row makes the token type 3, with its own
                                        // character as the target.
                                        if (TextUtils.isEmpty(token.target = pinyin.toString())) {
                                            token.type = 3;
                                            token.target = token.source;
                                        }
                                    } else {
                                        token.type = 3;
                                        token.target = character;
                                    }
                                }
                            }
                            int type = token.type;
                            // A pinyin token stands alone. Any pending run is flushed, and the
                            // token is added directly rather than through builder.
                            if (type == 2) {
                                if (builder.length() > 0) {
                                    pinyinIndexer.addToken(builder, tokens, tokenType);
                                }
                                tokens.add(token);
                                tokenType = 2;
                            } else {
                                // Type 3 characters collect in builder the same way latin ones do.
                                // The run is flushed first whenever the type changes.
                                if (tokenType != type && builder.length() > 0) {
                                    pinyinIndexer.addToken(builder, tokens, tokenType);
                                }
                                tokenType = token.type;
                                builder.append(ch);
                            }
                        }
                    }
                    // Flushes the final run, which no space or type change has ended.
                    if (builder.length() > 0) {
                        pinyinIndexer.addToken(builder, tokens, tokenType);
                    }
                }
                StringBuilder spelled = new StringBuilder();
                if (tokens.size() > 0) {
                    for (PinyinIndexer.Token token : tokens) {
                        // Pinyin tokens contribute their target spelling, and every other token
                        // contributes its source text.
                        spelled.append(token.type == 2 ? token.target : token.source);
                    }
                }
                String text = spelled.toString().trim().toLowerCase();
                String first = text.isEmpty() ? "" : text.substring(0, 1);
                // Only an ASCII letter gives an initial. For example, text "bob" gives 'B', while
                // "7up" or an empty text gives '#'.
                contact.initial = first.matches("[A-Za-z]") ? first.toUpperCase().charAt(0) : '#';
                contactSource.items.add(contact);
            }
            // The cursor is closed before it is returned. onLoadFinished() does not read it.
            cursor.close();
            // contacts refers to contactSource.items itself; no copy is made.
            contacts = contactSource.items;
            return cursor;
        }
    }
}
