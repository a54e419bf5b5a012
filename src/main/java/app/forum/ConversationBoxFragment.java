/*
 * Shows one forum module's conversations as a paged list that keeps loading as you scroll, and
 * passes a tapped conversation to the host activity. ConversationLoadTask fetches the page after
 * pageIndex from the forum manager, then appends it to ConversationAdapter, advances pageIndex and
 * clears hasMore once a short page arrives. The scroll listener starts the next task only when the
 * last row is visible and the previous task has finished. Refresh and a new-conversation result
 * both reset pageIndex, hasMore, the footer and the adapter, then reload from the first page. The
 * fields outlive the view, so onActivityCreated rebinds an already loaded adapter instead of
 * fetching again.
 */
package app.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.appyet.activity.forum.ForumNewConversationActivity;
import com.appyet.activity.forum.ForumSignInActivity;
import com.appyet.context.ApplicationContext;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wrestling.videos.news.pro.almosar.R;

import h3.Conversation;
import h3.ConversationPage;
import h3.ForumModule;
import n3.ColorUtils;
import n3.DateUtils;
import n3.DensityUtils;
import n3.ErrorLogger;
import o3.ResponseWrapper.ServiceResult;
import u3.LoadTask;
import u3.MenuIconTinter;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

public class ConversationBoxFragment extends Fragment {

    /**
     * Read from the ARG_MODULE_ID argument in onActivityCreated, then passed to every forum
     * manager call and to the activities this fragment launches.
     */
    public long moduleId;
    public ForumModule forumModule;
    /**
     * Loading row under the list, kept in step with hasMore: it is removed when hasMore turns
     * false and added back when a reset sets it true again.
     */
    public View footerView;
    public OnConversationSelectedListener listener;
    public ListView listView;
    public TextView emptyView;
    /**
     * Index of the last page loaded successfully, with -1 meaning none yet, so the next request
     * asks for page 0. Only a successful result moves it forward, so after a failure the same page
     * is requested again.
     */
    public int pageIndex = -1;
    /**
     * Number of conversations requested per page. A page with fewer rows marks the end: for
     * example, asking for 20 and getting 7 sets hasMore to false.
     */
    public int pageSize = 20;
    public boolean hasMore = true;
    /**
     * Checked by the scroll listener before it starts a task, and set back to false after each
     * successful page.
     */
    public boolean loading = false;
    public ApplicationContext appContext;
    /**
     * The current or last page task, null only before the first load. Scrolling and refresh start
     * a new task only when this one reports FINISHED.
     */
    public ConversationLoadTask loadTask;
    public ConversationAdapter adapter;

    /**
     * Resolves the theme's actionBarSize attribute to pixels through the activity's styled
     * attributes, or returns -1 when it has no dimension. The TypedArray is recycled before
     * returning.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int[] attribute = new int[]{R.attr.actionBarSize};
        TypedArray array = getActivity().obtainStyledAttributes(tv.data, attribute);
        int actionBarHeight = array.getDimensionPixelSize(0, -1);
        array.recycle();
        return actionBarHeight;
    }

    /**
     * Starts a fade-out on the progress bar, and FadeOutListener sets it GONE when the fade ends.
     * Does nothing without a view, and logs any error instead of throwing it.
     */
    public final void fadeOutProgress() {
        try {
            if (getView() != null) {
                ProgressBar progressBar = getView().findViewById(R.id.progress);
                Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
                fadeOut.setAnimationListener(new FadeOutListener(progressBar));
                progressBar.startAnimation(fadeOut);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /**
     * The spacer header holds list position 0, so the adapter index is position - 1: tapping the
     * first conversation passes 1 and reads item 0. The conversation is stored in the shared forum
     * session before the listener gets its id.
     */
    public final void openConversation(int position) {
        Conversation conversation = adapter.getItem(position - 1);
        appContext.forumSession.currentConversation = conversation;
        listener.onConversationSelected(moduleId, conversation.id);
    }

    public final void setProgressVisible() {
        try {
            getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs the view from onCreateView and the appContext set in onCreate. Any exception in
        // the block below is logged, and the remaining setup steps are skipped.
        View rootView = getView();

        try {
            // Set Action Bar
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            moduleId = getArguments().getLong("ARG_MODULE_ID");
            // forumModule is looked up once here; the new-conversation menu item later asks it
            // whether the user is signed in.
            forumModule = appContext.forumManager.getModule(moduleId);

            // Initialize Views
            emptyView = rootView.findViewById(R.id.empty);
            // The list and the empty view both start hidden; the load result or the rebind below
            // decides which one shows.
            emptyView.setVisibility(View.GONE);
            if (appContext.themeManager.isDarkTheme()) {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_dark));
            } else {
                emptyView.setTextColor(getResources().getColor(R.color.main_text_light));
            }

            listView = rootView.findViewById(R.id.list);
            listView.setVisibility(View.GONE);

            // A clickable spacer as tall as the action bar plus 2 dp, so the first conversation
            // starts below the action bar. As a header it takes list position 0.
            View headerView = new View(getActivity());
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getActionBarHeight() + DensityUtils.dpToPx(appContext, 2.0f)));
            headerView.setMinimumHeight(getActionBarHeight());
            headerView.setClickable(true);
            listView.addHeaderView(headerView);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    openConversation(position);
                }
            });

            // Listen for scroll
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // True when the last row, counting the footer, is on screen: with rows 0–9 of
                    // 10 visible, 0 + 10 == 10. Once hasMore is false, no more requests are made.
                    if (hasMore && visibleItemCount > 0 && totalItemCount > 0 && firstVisibleItem + visibleItemCount == totalItemCount) {
                        if (!loading) {
                            // While a task is still running this does nothing. The first load is
                            // never started here, because loadTask is null until onActivityCreated
                            // starts it.
                            if (loadTask != null && loadTask.getStatus() == LoadTask.LoadStatus.FINISHED) {
                                loadTask = new ConversationLoadTask();
                                loadTask.execute();
                            }
                        }
                    }
                }
            });

            // The footer is attached before the adapter is set, and only while more pages can
            // come.
            if (hasMore) {
                footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footer_loading, listView, false);
                listView.addFooterView(footerView, null, false);
            }

            // If the task has finished, the existing adapter is rebound and its count picks the
            // list or the empty view. If it is still running, its onPostExecute binds the results.
            // With no task yet, the first page is fetched.
            if (loadTask != null) {
                if (loadTask.getStatus() == LoadTask.LoadStatus.FINISHED) {
                    if (adapter != null) {
                        if (adapter.getCount() > 0) {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            listView.setAdapter(adapter);
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // A finished task with no adapter means no page ever loaded successfully,
                        // so the empty view is shown.
                        listView.setAdapter(adapter);
                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                loadTask = new ConversationLoadTask();
                loadTask.execute();
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 8 matches the new-conversation launch below, and RESULT_FIRST_USER triggers
        // a reload from the first page.
        if (requestCode == 8 && resultCode == Activity.RESULT_FIRST_USER) {
            // Same reset as the refresh menu: empty the adapter, hide both views during the
            // reload, and set pageIndex to -1 so the next request is page 0.
            if (adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();

                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.GONE);
            }
            pageIndex = -1;
            // The footer was removed when hasMore went false, so it is added back before hasMore
            // is set true again. Adding it while it is still attached would show it twice.
            if (!hasMore) {
                listView.addFooterView(footerView, null, false);
            }
            hasMore = true;

            loadTask = new ConversationLoadTask();
            loadTask.execute();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement the listener; otherwise attaching fails with a
            // ClassCastException that names the activity.
            listener = (OnConversationSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnConversationSelectedListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // appContext must be set here, because onActivityCreated, the menu code and the load task
        // all read it later.
        appContext = (ApplicationContext) getActivity().getApplicationContext();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.forum_conversationbox_option_menu, menu);

        try {
            MenuItem refreshMenu = menu.findItem(R.id.menu_refresh);
            MenuItem newConversationMenu = menu.findItem(R.id.menu_new_conversation);

            // If the contrast colour for the action bar background is white, both icons are tinted
            // white; otherwise both are tinted grey600.
            if (ColorUtils.getContrastColor(appContext.themeManager.getTheme().ActionBarBgColor) == Color.WHITE) {
                refreshMenu.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshMenu, R.color.white);

                newConversationMenu.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, newConversationMenu, R.color.white);
            } else {
                refreshMenu.setIcon(R.drawable.refresh);
                MenuIconTinter.tint(appContext, refreshMenu, R.color.grey600);

                newConversationMenu.setIcon(R.drawable.pencil_outline);
                MenuIconTinter.tint(appContext, newConversationMenu, R.color.grey600);
            }
        } catch (Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.forum_conversation_box, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_refresh:
                // Refresh is ignored while a page task is still running.
                if (loadTask == null || loadTask.getStatus() == LoadTask.LoadStatus.FINISHED) {
                    if (adapter != null) {
                        adapter.clear();
                        adapter.notifyDataSetChanged();

                        listView.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                    }
                    pageIndex = -1;
                    if (!hasMore) {
                        listView.addFooterView(footerView, null, false);
                    }
                    hasMore = true;

                    loadTask = new ConversationLoadTask();
                    loadTask.execute();
                }

                break;
            case R.id.menu_new_conversation:
                // A signed-out user is sent to sign in, with no result expected. A signed-in user
                // opens the composer with request code 8, the code onActivityResult checks.
                if (!forumModule.isSignedIn()) {
                    Intent intent = new Intent(appContext, ForumSignInActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(appContext, ForumNewConversationActivity.class);
                    intent.putExtra("ARG_MODULE_ID", moduleId);
                    getActivity().startActivityForResult(intent, 8);
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Turns refresh back on each time the menu is prepared.
        menu.findItem(R.id.menu_refresh).setEnabled(true);

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows this fragment's options menu again when it resumes.
        setMenuVisibility(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fetches the page after pageIndex. onPreExecute hides the empty view and shows the spinner;
     * onPostExecute merges the result into the adapter and updates the views, the footer and the
     * paging state.
     */
    public class ConversationLoadTask extends LoadTask<Void, Void, ServiceResult<ConversationPage>> {
        public ConversationLoadTask() {
        }

        @Override
        public void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            setProgressVisible();
        }

        @Override
        public ServiceResult<ConversationPage> doInBackground(Void... params) {
            try {
                // Reads pageIndex + 1 without changing pageIndex, so a failed fetch leaves the
                // next request aimed at the same page.
                int index = pageIndex + 1;
                return appContext.forumManager.getConversations(moduleId, index, pageSize);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }

            // Any exception becomes null, which onPostExecute treats as a failure and reports with
            // the standard error message.
            return null;
        }

        @Override
        public void onProgressUpdate(Void... progress) {
        }

        @Override
        public void onPostExecute(ServiceResult<ConversationPage> result) {
            // The result is dropped if the fragment is no longer attached, because it would need
            // getString and the activity.
            if (!isAdded()) {
                return;
            }

            // Success needs a non-null, successful result that holds a conversation list. An empty
            // list still counts: pageIndex advances and the short-page check below ends paging.
            if (result != null && result.success && result.data != null && result.data.conversations != null && result.data.conversations.size() >= 0) {
                // The first success moves -1 to 0; each later success adds one, for example 0 to 1
                // after the second page.
                if (pageIndex >= 0) {
                    pageIndex++;
                } else {
                    pageIndex = 0;
                }

                // The first page creates the adapter over the returned list, using the card layout
                // for the current theme. Later pages are appended, and the adapter is set again if
                // the list view has none.
                if (adapter == null) {
                    if (appContext.themeManager.isDarkTheme()) {
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_dark);
                    } else {
                        adapter = new ConversationAdapter(appContext, R.layout.forum_conversation_box, result.data.conversations, R.layout.forum_conversation_box_card_light);
                    }

                    listView.setAdapter(adapter);
                } else {
                    adapter.addAll(result.data.conversations);
                    if (listView.getAdapter() == null) {
                        listView.setAdapter(adapter);
                    }
                }

                // With pageSize 20, a page of 7 sets hasMore to false and the footer is removed
                // below. A full page of 20 keeps the footer and lets scrolling request the next
                // page.
                if (result.data.conversations != null && result.data.conversations.size() < pageSize) {
                    hasMore = false;
                }

                if (!hasMore) {
                    listView.removeFooterView(footerView);
                }

                // Show Empty View
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }

                // After the first page, the list jumps to the first row below the spacer header.
                if (pageIndex == 0) {
                    listView.setSelectionAfterHeaderView();
                }

                loading = false;

                fadeOutProgress();
            } else {
                // On failure, rows already shown stay; the empty view appears only when nothing
                // has loaded yet.
                if (adapter == null || adapter.getCount() == 0) {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }

                String errorMessage;
                // The server's message is shown when it is non-empty; otherwise the app's standard
                // error string.
                if (result != null && result.message != null && result.message.length() > 0) {
                    errorMessage = result.message;
                } else {
                    errorMessage = getString(R.string.standard_error_message);
                }
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }

            fadeOutProgress();
        }
    }

    /**
     * Holds a row's subviews in the row's tag, so a recycled row is bound without looking its
     * views up again.
     */
    public class ConversationViewHolder {
        public TextView authorView;
        public SimpleDraweeView iconView;
        public TextView contentView;
        public TextView timeView;
        public TextView titleView;
    }

    /**
     * Builds one row per conversation. Rows are inflated from layoutResId, the themed card layout;
     * the resource passed to super is not used by this getView.
     */
    public class ConversationAdapter extends ArrayAdapter<Conversation> {
        public ApplicationContext appContext;
        public LayoutInflater inflater;
        public int layoutResId;
        public List<Conversation> items;

        public ConversationAdapter(Context context, int resource, List<Conversation> items, int layoutResId) {
            super(context, resource, items);
            appContext = (ApplicationContext) context.getApplicationContext();
            // The same list given to ArrayAdapter; getView reads each row's conversation from it
            // by position.
            this.items = items;
            this.layoutResId = layoutResId;
            inflater = (LayoutInflater) appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            try {
                ConversationViewHolder holder;
                if (v == null) {
                    v = inflater.inflate(layoutResId, null, false);
                    holder = new ConversationViewHolder();
                    holder.authorView = v.findViewById(R.id.conversationauthor);
                    holder.timeView = v.findViewById(R.id.conversationtime);
                    holder.titleView = v.findViewById(R.id.conversationtitle);
                    holder.contentView = v.findViewById(R.id.shortcontent);
                    holder.iconView = v.findViewById(R.id.usericon);
                    v.setTag(holder);
                } else {
                    holder = (ConversationViewHolder) v.getTag();
                }

                final Conversation item = items.get(position);
                String iconUrl = null;
                String displayName = null;
                // users maps author names to attribute maps. The author's entry can give icon_url
                // and a username.
                if (item.users != null) {
                    if (item.users.containsKey(item.author)) {
                        HashMap<String, Object> userAttr = (HashMap<String, Object>) item.users.get(item.author);
                        if (userAttr.containsKey("icon_url")) {
                            iconUrl = (String) userAttr.get("icon_url");
                        }
                        if (userAttr.containsKey("username")) {
                            // The username is stored as bytes and decoded here with the platform
                            // default charset. If it is missing, the author name is used below.
                            displayName = new String((byte[]) userAttr.get("username"));
                        }
                    }
                    // A non-empty icon URL is loaded through Fresco, reusing the view's previous
                    // controller. Otherwise the default avatar for the current theme is shown.
                    if (iconUrl != null && iconUrl.length() > 0) {
                        Uri uri = Uri.parse(iconUrl);
                        DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(holder.iconView.getController()).build();
                        holder.iconView.setController(controller);
                    } else {
                        if (appContext.themeManager.isDarkTheme()) {
                            holder.iconView.setImageResource(R.drawable.default_avatar_dark);
                        } else {
                            holder.iconView.setImageResource(R.drawable.default_avatar_light);
                        }
                    }
                }

                // UserName fall back
                if (displayName == null) {
                    displayName = item.author;
                }

                holder.authorView.setText(displayName);

                if (item.time != null) {
                    holder.timeView.setVisibility(View.VISIBLE);
                    // Conversations from today show only the time, older ones the date, both in
                    // the device's default time zone.
                    if (DateUtils.isSameDay(item.time, new Date())) {
                        holder.timeView.setText(DateUtils.formatTime(appContext, item.time, TimeZone.getDefault()));
                    } else {
                        holder.timeView.setText(DateUtils.formatDate(appContext, item.time, TimeZone.getDefault()));
                    }
                } else {
                    // A missing time leaves the time view visible but blank.
                    holder.timeView.setVisibility(View.VISIBLE);
                    holder.timeView.setText("");
                }
                // The theme sets the title colour; author, time and content all share the footer
                // colour.
                if (appContext.themeManager.isDarkTheme()) {
                    holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
                    holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                    holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_dark_footer));
                } else {
                    holder.titleView.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
                    holder.timeView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    holder.authorView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                    holder.contentView.setTextColor(appContext.getResources().getColor(R.color.theme_light_footer));
                }

                // An empty or null title hides the title view.
                if (item.title != null && item.title.length() > 0) {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(item.title);
                } else {
                    holder.titleView.setVisibility(View.GONE);
                }

            } catch (Exception ex) {
                // A failure while binding is logged, and the row is returned with whatever was
                // bound before it.
                ErrorLogger.log(ex);
            }

            return v;
        }
    }

    /**
     * Sets the progress bar GONE when the fade ends, so it stays hidden after the animation.
     */
    public class FadeOutListener implements Animation.AnimationListener {
        public ProgressBar progressBar;

        public FadeOutListener(ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    /**
     * Implemented by the host activity. It gets the module id and the tapped conversation's id
     * after currentConversation has been stored.
     */
    public interface OnConversationSelectedListener {
        void onConversationSelected(Long moduleId, String conversationId);
    }
}
