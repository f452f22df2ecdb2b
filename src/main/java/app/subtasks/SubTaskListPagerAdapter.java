/*
 * Pages through the sub-task lists of one task list, giving each page a SubTaskListFragment built
 * from the list's id. A position-to-fragment map is kept beside the lists so callers can reach
 * live fragments by index or list id, refresh them, or list them all. getItemPosition always
 * returns POSITION_NONE, so every notifyDataSetChanged makes the pager rebuild its pages. add,
 * replaceAt, removeAt and clearAll change the lists and the map together for that reason.
 */
package app.subtasks;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.TaskRepo;
import com.calsato.android.fragments.SubTaskListFragment;
import com.calsato.android.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SubTaskListPagerAdapter extends FragmentStatePagerAdapter {

    private List subTaskLists;
    /**
     * Fragments keyed by page index. It is filled by getItem and instantiateItem and re-keyed by
     * removeAt when a page is removed.
     */
    private HashMap fragmentsByPosition = new HashMap();
    private final Context context;
    private final TaskRepo taskRepo;

    public SubTaskListPagerAdapter(FragmentManager fm, Context context, long taskListId){
        // Only the page on screen is moved to the resumed state; the other pages stay started.
        super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        SubTaskListRepo subTaskListRepo = new SubTaskListRepo(context);
        subTaskLists = subTaskListRepo.getByParentTaskListId(taskListId);
        taskRepo = new TaskRepo(context);
        this.context = context;
    }

    private void ensureReady() {

    }

    public void clearAll() {
        // Replaces both the fragment map and the list with empty ones, then redraws so the pager
        // shows no pages.
        fragmentsByPosition = new HashMap();
        subTaskLists = new ArrayList();
        notifyDataSetChanged();
    }

    /**
     * Removes the page's fragment and shifts every fragment above it down one index. e.g.
     * fragments at 0, 1 and 2 with index 1 removed leave the old 2 at key 1.
     */
    public void removeAt(int index) {
        fragmentsByPosition.remove(index);

        // Keys to shift are gathered first, because changing the map while iterating its key set
        // would throw.
        List shiftKeys = new ArrayList();
        for (Integer key : (Set<Integer>) fragmentsByPosition.keySet()){
            if (key > index) {
                shiftKeys.add(key);
            }
        }

        for (Integer key: (List<Integer>) shiftKeys){
            SubTaskListFragment frag = (SubTaskListFragment) fragmentsByPosition.get(key);
            fragmentsByPosition.remove(key);
            fragmentsByPosition.put(key-1, frag);
        }

        subTaskLists.remove(index);
        notifyDataSetChanged();
    }

    public void replaceAt(int index, SubTaskList subTaskList) {
        // Indexes past the end are ignored instead of appended.
        if (index < subTaskLists.size()) {
            subTaskLists.set(index, subTaskList);
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int i) {
        // A fragment already in the map is returned as it is. Otherwise one is created from the
        // list's id and recorded at this index.
        SubTaskListFragment frag = (SubTaskListFragment) fragmentsByPosition.get(i);
        if (frag == null) {
            frag = SubTaskListFragment.newInstance(((SubTaskList) subTaskLists.get(i)).getSubTaskListId());
            fragmentsByPosition.put(i, frag);
        }
        return frag;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount(){
        return subTaskLists.size();
    }

    @Override
    public int getItemPosition(Object item){
        // Reporting every page as gone makes the pager recreate all pages on each data change, so
        // titles and order follow the list.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int i) {
        // An index past the list gives an empty title instead of failing.
        if(subTaskLists.size() > i) {
            SubTaskList subTaskList = (SubTaskList) subTaskLists.get(i);
            return Utils.getTitleWithProgress(context, subTaskList, taskRepo);
        }
        return "";
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The fragment the superclass returns, which may be restored from saved state, is recorded
        // so the map points at the instance actually shown.
        Object fragment = super.instantiateItem(container, position);
        fragmentsByPosition.put(position, (SubTaskListFragment) fragment);
        return fragment;
    }

    public void add(SubTaskList subTaskList) {
        subTaskLists.add(subTaskList);
        notifyDataSetChanged();
    }

    public SubTaskListFragment getFragmentAt(int index){
        ensureReady();
        return (SubTaskListFragment) fragmentsByPosition.get(index);
    }

    public SubTaskListFragment findFragmentById(long listId) {
        SubTaskListFragment fragment;
        for(Integer key : (Set<Integer>) fragmentsByPosition.keySet()){
            fragment = (SubTaskListFragment) fragmentsByPosition.get(key);
            // Only fragments currently in the map are searched. null means no live page holds that
            // list id.
            if (fragment != null && (listId == fragment.getSubTaskListId())) {
                return (SubTaskListFragment) fragmentsByPosition.get(key);
            }
        }
        return null;
    }

    public List getAllFragments() {
        ensureReady();
        // Returns a new list of the mapped fragments, so changing it does not change the map.
        return new ArrayList(fragmentsByPosition.values());
    }

    public int positionOfSubTaskListId(long listId) {
        // Falls back to 0, the first page, when no list has the id. indexOfSubTaskListId returns
        // -1 in that case instead.
        int index = 0;
        for(int i=0; i<subTaskLists.size(); i++){
            if(((SubTaskList) subTaskLists.get(i)).getSubTaskListId() == listId) {
                index = i;
                break;
            }
        }
        return index;
    }

    public int indexOf(SubTaskList list) {
        return subTaskLists.indexOf(list);
    }

    public int indexOfSubTaskListId(long listId) {
        for (int i = 0; i < subTaskLists.size(); i++){
            if (((SubTaskList) subTaskLists.get(i)).getSubTaskListId() == listId){
                return i;
            }
        }
        return -1;
    }

    public void refreshFragments() {
        SubTaskListFragment fragment;
        for(Integer key : (Set<Integer>) fragmentsByPosition.keySet()){
            fragment = (SubTaskListFragment) fragmentsByPosition.get(key);
            if (fragment != null) {
                // Only pages whose fragments are in the map are refreshed.
                fragment.refresh();
            }
        }
    }
}
