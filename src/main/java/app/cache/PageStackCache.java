/*
 * Keeps a global map from a folder key to a stack of pages. savePage pushes a page under its key,
 * and restorePage pops the newest one and commits a transaction that removes it from the given
 * FragmentManager. Both use the static pageStacks map, so calls for the same key share one
 * last-in, first-out stack.
 */
package app.cache;

import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.BaseFragment;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class PageStackCache {

    public static Map<String, Stack<BaseFragment>> pageStacks = new HashMap<>();

    public static boolean restorePage(String folder, FragmentManager
            fragManager) {
        if (null == fragManager) {
            return false;
        }
        Stack<BaseFragment> pageStack = pageStacks.get(folder);
        if (pageStack != null && !pageStack.empty()) {
            BaseFragment lastPage = pageStack.pop();
            FragmentTransaction transaction =
                    new BackStackRecord(fragManager);
            transaction.remove(lastPage);
            transaction.commit();
            return true;
        }

        return false;
    }

    public static void savePage(String folder, BaseFragment page) {
        if (page != null) {
            Stack<BaseFragment> pageStack = pageStacks.get(folder);
            // The first page saved under a key creates its stack. A null page is ignored and
            // creates nothing.
            if (null == pageStack) {
                pageStack = new Stack<>();
                pageStacks.put(folder, pageStack);
            }
            pageStack.push(page);

        }
    }

}
