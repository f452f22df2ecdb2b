/*
 * Drives a screen for creating or editing a shared task list. For a new list it walks through
 * numbered steps held in stepState: entering a title, fetching a share token through
 * UserShareLoader, saving the list and a default sub-list to the repositories, then sending the
 * share link. An existing list opens straight into its editing form. Next-button clicks and the
 * token callback move stepState forward through advanceStep, which calls updateStepViews to show
 * only the sections for that step. The list colour drives the app bar, status bar, toolbar icons
 * and text colours, and saveList hands the list id back to the caller through the result intent.
 */
package com.calsato.android.activities;

import app.dialogs.ColorPickerDialog;
import app.dialogs.MessageDialog;
import dialogs.constants.RemoteViewAttributes;

import app.sync.UserShareLoader;

import responses.InviteResponse;

import android.animation.ArgbEvaluator;
import android.animation.LayoutTransition;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.circlecolorview.text.StringTable;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsato.android.R;
import com.calsato.android.database.SubTaskList;
import com.calsato.android.database.SubTaskListRepo;
import com.calsato.android.database.TaskList;
import com.calsato.android.database.TaskListRepo;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.ColorUtils;
import com.calsato.android.utils.Utils;
import com.calsato.android.views.FixedTextInputEditText;
import com.calsato.android.views.ScaledTextView;

import java.util.List;

import app.subtasks.SharedUsersAdapter;

/**
 * Implements three callbacks: app bar offset changes move the floating button, colour-picker
 * results recolour the screen, and share-token results advance the flow.
 */
public class SharedListActivity extends AppCompatActivity
        implements AppBarLayout.OnOffsetChangedListener, ColorPickerDialog.OnColorDialogListener, UserShareLoader.ShareCallback {

    private FirebaseAnalytics analytics;
    /**
     * Holds the last dialog shown (colour picker or message) so onPause can dismiss it; it is not
     * cleared when the dialog closes.
     */
    private androidx.fragment.app.DialogFragment dialogFragment = null;

    private AppBarLayout appBarLayout;
    private FloatingActionButton fab;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppCompatImageView colorIcon;
    private TextInputLayout titleLayout;
    private FixedTextInputEditText titleEditText;
    private LinearLayout createSection;
    private LinearLayout generateTokenLayout;
    private LinearLayout copyLinkLayout;
    private LinearLayout infoLayout;
    private LinearLayout manageLayout;
    private Button nextButton;
    private ScaledTextView shareTokenText;
    private ScaledTextView shareUrlText;
    private ImageView shareIcon;

    /**
     * Created lazily by the getters below; go through getTaskListRepo and getSubTaskListRepo
     * rather than these fields.
     */
    private TaskListRepo taskListRepo;
    private SubTaskListRepo subTaskListRepo;
    /**
     * The list being edited; once onCreate has run it is never null, because a new in-memory list
     * replaces a missing database row.
     */
    private TaskList taskList;
    /**
     * The launching intent, reused as the result intent so the caller receives task_list_id and,
     * for edits, is_update.
     */
    private Intent intent;
    /**
     * Shown while a share token is requested and dismissed in onShare on both success and failure.
     */
    private androidx.appcompat.app.AlertDialog progressDialog;

    /**
     * True when no row matched the incoming id; set once in onCreate.
     */
    private boolean isNewList;
    /**
     * Becomes true after saveList first inserts the new list, so later saves update that row
     * instead of inserting a duplicate.
     */
    private boolean isSharedCreated;
    /**
     * Records whether the fab was last placed at its expanded position under the app bar; see
     * animateFab.
     */
    private boolean animateFabDone = false;
    /**
     * Until the window first gains focus, app bar offset changes are ignored so the fab is placed
     * once without animation.
     */
    private boolean isFirstFocus = true;
    /**
     * Kept so colour changes can re-tint the help icon; null until onCreateOptionsMenu runs.
     */
    private Menu optionsMenu;

    /**
     * Only onCreate and advanceStep change it; after step 4 it wraps to 0, which shows the
     * existing-list form.
     */
    private int stepState;
    // 0 = existing list, 1 = new list title, 2 = generate token, 3 = save, 4 = share

    private int getListColor() {
        // Falls back to the theme's primary colour when no list is loaded yet.
        if (taskList == null) {
            return androidx.core.content.ContextCompat.getColor(this, R.color.colorPrimary);
        }
        return taskList.getColor();
    }

    private TaskListRepo getTaskListRepo() {
        // Constructs the repository on first use and reuses it afterwards.
        if (taskListRepo == null) {
            taskListRepo = new TaskListRepo(this);
        }
        return taskListRepo;
    }

    private SubTaskListRepo getSubTaskListRepo() {
        if (subTaskListRepo == null) {
            subTaskListRepo = new SubTaskListRepo(this);
        }
        return subTaskListRepo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and before any content is set,
        // otherwise requestFeature throws.
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        getWindow().requestFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        super.onCreate(savedInstanceState);

        // Theme 1 is light and 2 is dark; any other value keeps the manifest theme. This must come
        // before setContentView so the layout inflates with it.
        switch (AppPreferences.getTheme(this)) {
            case 1:
                setTheme(R.style.AppTheme_NoActionBar_Light);
                break;
            case 2:
                setTheme(R.style.AppTheme_NoActionBar_Dark);
                break;
        }

        setContentView(R.layout.activity_shared_list);

        Toolbar toolbar = findViewById(R.id.list_shared_toolbar);
        setSupportActionBar(toolbar);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setHomeAsUpIndicator(Utils.getThemedDrawable(this, R.drawable.ic_action_back));
        }

        analytics = FirebaseAnalytics.getInstance(this);
        appBarLayout = findViewById(R.id.app_bar_shared_list_layout);
        // The activity itself receives offset changes and uses them to move the fab; see
        // onOffsetChanged.
        appBarLayout.addOnOffsetChangedListener(this);

        // Installs a fresh AppBarLayout.Behavior so a drag callback can be attached; canDrag
        // returning false stops the user from collapsing the app bar by dragging it directly.
        CoordinatorLayout.LayoutParams appBarParams = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        appBarParams.setBehavior(new AppBarLayout.Behavior());
        AppBarLayout.Behavior behaviour = (AppBarLayout.Behavior) appBarParams.getBehavior();
        if (behaviour != null) {
            behaviour.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(AppBarLayout appBarLayout) {
                    return false;
                }
            });
        }

        titleLayout = findViewById(R.id.shared_list_title_layout);
        titleEditText = findViewById(R.id.shared_list_title);
        titleEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Clears the no-title error as soon as any text is typed; validateTitle sets it
                // again on the next empty submit.
                if (s.length() > 0) {
                    titleLayout.setError(null);
                }
            }
        });

        intent = getIntent();
        Bundle extras = intent.getExtras();
        // A missing extras bundle or missing key both give -1, which is looked up like any other
        // id; a null lookup result marks the list as new.
        long listId = extras != null ? extras.getLong("task_list_id", -1) : -1;

        taskList = getTaskListRepo().getByTaskListId(listId);
        isNewList = (taskList == null);

        if (isNewList) {
            stepState = 1;
            // A new list starts untitled with a random colour, list type 3 and shared, with the
            // current user recorded both as a member and as admin, by email and by uuid.
            taskList = new TaskList("", ColorUtils.pickRandomColor(this));
            taskList.setListType(3);
            taskList.setShared(true);
            taskList.addSharedUserEmail(AppPreferences.getUserEmail(this));
            taskList.setAdminEmail(AppPreferences.getUserEmail(this));
            taskList.addSharedUserUuid(AppPreferences.getUserUuid(this));
            taskList.setAdminUuid(AppPreferences.getUserUuid(this));

            // Step 1 is title entry, so the title field gets focus and the keyboard is requested.
            titleEditText.setFocusableInTouchMode(true);
            titleEditText.requestFocus();

            Window window = getWindow();
            if (window != null) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        } else {
            stepState = 0;
            titleEditText.setText(taskList.getTitle());
        }

        if (actionBar != null) {
            // Initial colours are set directly here; later changes in onColorSelected animate them
            // instead.
            actionBar.setBackgroundDrawable(new ColorDrawable(taskList.getColor()));
        }

        Window window = getWindow();
        if (window != null) {
            window.setStatusBarColor(taskList.getColorDark());
        }

        LinearLayout dataLayout = findViewById(R.id.list_shared_data);
        // Enables CHANGING transitions so sections shown or hidden by updateStepViews animate the
        // resize; this relies on the layout defining a LayoutTransition, since getLayoutTransition
        // returns null without one.
        dataLayout.getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        collapsingToolbar = findViewById(R.id.list_shared_collapsing_toolbar);
        // For a new list this title is empty, and it is not updated while the user types.
        collapsingToolbar.setTitle(taskList.getTitle());
        collapsingToolbar.setExpandedTitleColor(androidx.core.content.ContextCompat.getColor(this, R.color.toolbar_title));
        collapsingToolbar.setContentScrimColor(taskList.getColor());
        collapsingToolbar.setBackgroundColor(taskList.getColor());

        applyListColors();

        colorIcon = findViewById(R.id.shared_list_color);
        androidx.core.widget.ImageViewCompat.setImageTintList(colorIcon, ColorStateList.valueOf(taskList.getColor()));

        LinearLayout palette = findViewById(R.id.shared_list_color_palette);
        palette.setOnClickListener(this::showColorDialog);

        createSection = findViewById(R.id.shared_list_create_section);

        RecyclerView recyclerView = findViewById(R.id.shared_list_users);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SharedUsersAdapter(taskList));

        shareUrlText = findViewById(R.id.url_text);
        shareIcon = findViewById(R.id.share_icon);
        shareIcon.setOnClickListener(this::onShareClick);

        AppCompatImageView shareListLockIcon = findViewById(R.id.shared_list_lock_icon);
        // Lock icon, header and description all follow isLocked, read once here.
        shareListLockIcon.setImageResource(taskList.isLocked() ? R.drawable.ic_ubik_locked : R.drawable.ic_ubik_unlocked);

        TextView shareListLockHeader = findViewById(R.id.shared_list_lock_header);
        shareListLockHeader.setText(taskList.isLocked() ? R.string.shared_list_privacy_locked : R.string.shared_list_privacy_unlocked);

        TextView shareListLockDescription = findViewById(R.id.shared_list_lock_desc);
        shareListLockDescription.setText(taskList.isLocked() ? R.string.shared_list_locked : R.string.shared_list_unlocked);

        // Without a token there is no link to share yet, so the share icon stays hidden until
        // onShare reveals it.
        if (taskList.getShareToken() != null) {
            shareUrlText.setText(taskList.getShareURL());
        } else {
            shareIcon.setVisibility(View.GONE);
        }

        generateTokenLayout = findViewById(R.id.shared_list_generate_token_layout);
        generateTokenLayout.setOnClickListener(this::onGenerateTokenClick);
        shareTokenText = findViewById(R.id.token_text);

        copyLinkLayout = findViewById(R.id.shared_list_link_layout);
        copyLinkLayout.setOnClickListener(this::onCopyLinkClick);

        infoLayout = findViewById(R.id.list_sharing_info);

        nextButton = findViewById(R.id.shared_list_next_button);
        nextButton.setOnClickListener(this::onNextClick);

        manageLayout = findViewById(R.id.list_sharing_manage_layout);
        manageLayout.setOnClickListener(this::onManageClick);

        fab = findViewById(R.id.fab);
        fab.setOnClickListener(this::onFabClick);

        // Shows only the sections for the starting step: 0 for an existing list, 1 for a new one.
        updateStepViews();

        // show keyboard if no title
        if (taskList.getTitle() != null && taskList.getTitle().isEmpty()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_shared_list, menu);
        // The menu exists only after onCreate, so the help icon is tinted here; passing null makes
        // applyMenuFilter build the filter from the current list colour.
        applyMenuFilter(null);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // Up navigation finishes without saving; a result is set only by saveList.
            case android.R.id.home:
                finish();
                break;
            case R.id.list_help_menu_item:
                Utils.openHelpLink(this);
        }
        // Returns true for every item, including ones not handled above.
        return true;
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offsets of 5 pixels or more count as collapsed: an offset of -3 keeps the fab docked
        // under the app bar, while -5 sends it toward the bottom of the screen.
        if (!isFirstFocus) {
            boolean isCollapsed = Math.abs(verticalOffset) >= 5;
            animateFab(isCollapsed, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dismisses whichever dialog was last shown before the activity is paused.
        if (dialogFragment != null) {
            dialogFragment.dismiss();
        }

        // hide keyboard
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Icon tint and text colours both follow ColorUtils.isColorDark of the list colour, and this
     * runs again after every colour change. Only ImageButton children of the toolbar get the
     * filter here; menu icons go through applyMenuFilter.
     */
    private void applyListColors() {
        boolean isDarkColor = ColorUtils.isColorDark(taskList.getColor());
        // SRC_ATOP keeps each icon's shape and paints it solid white on dark list colours, black
        // on light ones.
        int filterColor = (isDarkColor) ? Color.WHITE : Color.BLACK;
        PorterDuffColorFilter filter = new PorterDuffColorFilter(filterColor, PorterDuff.Mode.SRC_ATOP);

        AppCompatActivity activity = this;

        Toolbar toolbar = findViewById(R.id.list_shared_toolbar);
        int cc = toolbar.getChildCount();

        // Walks the toolbar children to reach the up-arrow button, which the toolbar adds as an
        // ImageButton.
        for (int i = 0; i < cc; i++) {
            View v = toolbar.getChildAt(i);
            if (v instanceof ImageButton) {
                ((ImageButton) v).getDrawable().setColorFilter(filter);
            }
        }

        // Dark list colours take the _dark title and subtitle colour resources, light ones the
        // regular ones.
        int primaryTextColor = androidx.core.content.ContextCompat.getColor(activity, isDarkColor ? R.color.toolbar_title_dark : R.color.toolbar_title);
        int secondaryTextColor = androidx.core.content.ContextCompat.getColor(activity, isDarkColor ? R.color.toolbar_subtitle_dark : R.color.toolbar_subtitle);

        if (titleEditText != null) {
            titleEditText.setTextColor(primaryTextColor);
            titleEditText.setHintTextColor(secondaryTextColor);
        }

        if (collapsingToolbar != null) {
            collapsingToolbar.setCollapsedTitleTextColor(primaryTextColor);
        }

        // titleTextInput
        ColorStateList titleStates = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_enabled}, new int[]{-android.R.attr.state_enabled}},
                new int[]{primaryTextColor, secondaryTextColor});

        // Default hint and error text share the enabled/disabled pair above, so an error
        // shows in the text colour rather than a separate error colour.
        if (titleLayout != null) {
            titleLayout.setDefaultHintTextColor(titleStates);
            titleLayout.setErrorTextColor(titleStates);
        }

        // Passes the same filter so menu icons match the toolbar buttons.
        applyMenuFilter(filter);
    }

    private void applyMenuFilter(ColorFilter filter) {
        // Null means the caller has no filter yet; one is rebuilt from getListColor with the same
        // white-or-black rule as applyListColors.
        if (filter == null) {
            int tint = (ColorUtils.isColorDark(getListColor())) ? Color.WHITE : Color.BLACK;
            filter = new PorterDuffColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        }
        setMenuItemFilter(R.id.list_help_menu_item, filter);
    }

    private void setMenuItemFilter(int menuItemId, ColorFilter filter) {
        // Does nothing before the menu exists, since onCreateOptionsMenu applies the tint then;
        // assumes the id is present in the inflated menu.
        if (optionsMenu != null) {
            Drawable drawable = optionsMenu.findItem(menuItemId).getIcon();
            if (drawable != null) {
                drawable.setColorFilter(filter);
            }
        }
    }

    private boolean validateTitle() {
        // Only an empty string fails; a title made of spaces passes.
        if (getTitleText().isEmpty()) {
            titleLayout.setError(getString(R.string.no_title));
            return false;
        }
        return true;
    }

    private String getTitleText() {
        // Returns an empty string rather than null when the field or its text is missing, so
        // callers can test isEmpty directly.
        if (titleEditText != null) {
            Editable text = titleEditText.getText();
            if (text != null) {
                return text.toString();
            }
        }
        return "";
    }

    // actions

    @Override
    public void onColorCleared() {
        // A shared list always keeps a colour, so clearing it changes nothing.
    }

    @Override
    public void onColorSelected(int newColor) {
        // Old colours are read before the list is changed so both animators can run from old to
        // new.
        int oldColor = taskList.getColor();
        int oldColorDark = taskList.getColorDark();
        taskList.setColor(newColor);
        // The dark shade comes from ColorUtils.darkenColor and is stored on the list for the
        // status bar and for sub-list updates in saveList.
        int newColorDark = ColorUtils.darkenColor(newColor);
        taskList.setColorDark(newColorDark);

        // Two 500 ms animators run side by side through ArgbEvaluator: one fades the action bar,
        // scrim and toolbar background, the other fades the status bar through the dark shades.
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), oldColor, newColor);
        colorAnimation.setDuration(500);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        colorAnimation.addUpdateListener(animator -> onColorAnimationUpdate(actionBar, newColor, animator));

        ValueAnimator colorAnimation2 = ValueAnimator.ofObject(new ArgbEvaluator(), oldColorDark, newColorDark);
        colorAnimation2.setDuration(500);
        Window window = getWindow();
        colorAnimation2.addUpdateListener(animator -> updateStatusBarColor(window, animator));

        colorAnimation.start();
        colorAnimation2.start();

        // Text and icon tints switch immediately rather than animating.
        applyListColors();

        // The new colour lives only on the in-memory list here; it reaches the database when
        // saveList runs.
        Bundle bundle = new Bundle();
        bundle.putInt(StringTable.COLOR_PARAM, newColor);
        analytics.logEvent("shared_color_changed", bundle);
    }

    private void onColorAnimationUpdate(androidx.appcompat.app.ActionBar actionBar, int newColor, ValueAnimator animator) {
        final int value = (Integer) animator.getAnimatedValue();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(value));
        }
        collapsingToolbar.setContentScrimColor(value);
        collapsingToolbar.setBackgroundColor(value);
        // The palette icon gets the final colour on each frame, not the interpolated value.
        androidx.core.widget.ImageViewCompat.setImageTintList(colorIcon, ColorStateList.valueOf(newColor));
    }

    private void updateStatusBarColor(Window window, ValueAnimator animator) {
        int newColorDark = (Integer) animator.getAnimatedValue();
        window.setStatusBarColor(newColorDark);
    }

    private void showColorDialog(View view) {
        // Kept in dialogFragment so onPause can dismiss it; the picker reports back through
        // onColorSelected or onColorCleared.
        dialogFragment = ColorPickerDialog.newInstance(taskList.getColor());
        dialogFragment.show(getSupportFragmentManager(), "FilterColorDialog");
    }

    private void onShareClick(View view) {
        shareList();
    }

    private void onGenerateTokenClick(View view) {
        // Taps are ignored once a token exists. The progress dialog cannot be cancelled and stays
        // until onShare dismisses it.
        if (taskList.getShareToken() == null) {
            analytics.logEvent("generate_sharing_token", null);

            new UserShareLoader(this, this).start();
            showProgressDialog();
        }
    }

    private void onCopyLinkClick(View view) {
        // Does nothing before a token exists, matching the hidden share icon.
        if (taskList.getShareToken() != null) {
            analytics.logEvent(RemoteViewAttributes.COPY_LINK_EVENT, null);
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Invitation", taskList.getShareURL());
            clipboard.setPrimaryClip(clip);

            String toastText = getString(R.string.link_copied);
            Toast toast = Toast.makeText(this, toastText, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void onNextClick(View view) {
        // Step 1 advances after a valid title, step 3 after a successful save, and step 4 after
        // opening the share sheet, which returns to step 0. Other steps do nothing here; step 2 is
        // advanced by onShare when the token arrives.
        switch (stepState) {
            case 1:
                if (validateTitle()) {
                    hideKeyboard();
                    advanceStep();
                }
                break;
            case 3:
                if (saveList()) {
                    advanceStep();
                }
                break;
            case 4:
                shareList();
                advanceStep();
                break;
        }
    }

    private void onManageClick(View view) {
        if (taskList != null) {
            Log.d("appSharedListActivity", "Manage List");
            Utils.openUrl(this, taskList.getShareURL());
        }
    }

    private void onFabClick(View view) {
        // Saves and closes; when saveList fails (missing user data or empty title) the activity
        // stays open with the dialog or field error shown.
        if (saveList()) {
            finish();
        }
    }

    @Override
    public void onShare(InviteResponse response) {
        // A null response means the request failed: a toast is shown and the step stays put, and
        // since the token is still null the user can tap again.
        if (response == null) {
            // %S upper-cases the general error text while %s keeps the failure text as it is.
            String message = String.format("%S - %s", getString(R.string.gen_error), getString(R.string.share_failed));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        } else {
            taskList.setShareToken(response.token);
            shareTokenText.setText(response.token);

            // Existing lists are written at once so the token persists; a new list has no row yet
            // and gets the token stored when saveList creates it.
            if (!isNewList) {
                // update DB to set share token
                getTaskListRepo().update(taskList, true);
            }

            String webLink = taskList.getShareURL();
            shareUrlText.setText(webLink);
            shareIcon.setVisibility(View.VISIBLE);

            // Moves from step 2 to 3, which shows the Save button.
            advanceStep();
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void hideKeyboard() {
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
    }

    /**
     * Steps run 1 to 2 to 3 to 4 to 0; step 0 has no case, so calling this on an existing list
     * only refreshes the views.
     */
    private void advanceStep() {
        switch (stepState) {
            case 1:
                stepState = 2;
                break;
            case 2:
                stepState = 3;
                break;
            case 3:
                stepState = 4;
                break;
            case 4:
                stepState = 0;
                break;
        }
        updateStepViews();
    }

    /**
     * Expanded puts the fab half over the app bar's bottom edge; collapsed moves it near the
     * screen bottom, but only when it was last expanded, and a repeated expanded call snaps
     * without animating. Example: screen 2000 px, fab 56 px, offset dimen 100 px gives a collapsed
     * y of 2000 - 56 - 100 = 1844; an app bar bottom of 600 gives an expanded y of 600 - 28 = 572.
     */
    private void animateFab(boolean isCollapsed, boolean animate) {
        if (fab != null) {
            // -1 means leave the fab where it is; any negative result skips the move below.
            float dist = -1;
            int fabHeight = fab.getHeight();

            if (isCollapsed) {
                if (animateFabDone) {
                    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                    float height = getResources().getDimension(R.dimen.list_menu_fab_offset);

                    dist = displayMetrics.heightPixels - fabHeight - height;
                }
                animateFabDone = false;
            } else {
                int offset = fabHeight / 2;

                dist = appBarLayout.getBottom() - offset;
                if (animateFabDone) {
                    animate = false;
                }
                animateFabDone = true;
            }

            if (dist >= 0) {
                if (animate) {
                    ViewCompat.animate(fab).y(dist).start();
                } else {
                    fab.setY(dist);
                }
            }
        }
    }

    /**
     * Returns true only after writing the list and setting the result. A missing stored email or
     * uuid shows a message dialog, an empty title shows the field error, and both return false
     * without writing.
     */
    private boolean saveList() {
        String email = AppPreferences.getUserEmail(this);
        String uuid = AppPreferences.getUserUuid(this);

        if (email == null || uuid == null) {
            dialogFragment = MessageDialog.newInstance(getString(R.string.gen_error), String.format("%s\n%s : %s", getString(R.string.share_list_user_missing), email, uuid));
            dialogFragment.show(getSupportFragmentManager(), "SimpleTextDialog");
        } else if (validateTitle()) {
            String title = getTitleText();
            if (isNewList) {
                // A repeat save of a new list updates the existing row and pushes the list colour
                // to its sub-lists, as for an edit.
                if (isSharedCreated) {
                    taskList.setTitle(title);
                    getTaskListRepo().update(taskList, true);

                    // update the subtask list under the parent list
                    List<SubTaskList> subTaskListList = getSubTaskListRepo().getByParentTaskListId(taskList.getTaskListId());
                    // Sub-lists take the parent's current colour and dark colour so a colour
                    // change made here reaches them.
                    for (SubTaskList subTaskList : subTaskListList) {
                        subTaskList.setColor(taskList.getColor());
                        subTaskList.setColorDark(taskList.getColorDark());
                    }
                    getSubTaskListRepo().updateBulk(subTaskListList, true, true);
                } else {
                    taskList.setTitle(title);
                    // create runs first, and the sub-list then reads getTaskListId from the list
                    // as its parent id.
                    getTaskListRepo().create(taskList);

                    // create default sub task list
                    SubTaskList subTaskList = new SubTaskList(taskList.getTaskListId(), taskList.getTitle(), taskList.getColor(), 3);
                    subTaskList.setSharedUserUuidsRaw(taskList.getSharedUserUuidsRaw());
                    subTaskList.setShared(true);
                    getSubTaskListRepo().create(subTaskList);

                    isSharedCreated = true;
                }
            } else {
                taskList.setTitle(title);
                getTaskListRepo().update(taskList, true);

                // update the subtask list under the parent list
                List<SubTaskList> subTaskListList = getSubTaskListRepo().getByParentTaskListId(taskList.getTaskListId());
                for (SubTaskList subTaskList : subTaskListList) {
                    subTaskList.setColor(taskList.getColor());
                    subTaskList.setColorDark(taskList.getColorDark());
                }
                getSubTaskListRepo().updateBulk(subTaskListList, true, true);

                // Only edits add is_update; new lists return just task_list_id.
                intent.putExtra("is_update", true);
            }
            intent.putExtra("task_list_id", taskList.getTaskListId());
            setResult(RESULT_OK, intent);
            return true;
        }
        return false;
    }

    private void shareList() {
        analytics.logEvent("share_shared_list", null);

        // Plain-text ACTION_SEND with the share URL as text and the title as subject, wrapped in a
        // chooser so the user picks the target app.
        Intent datIntent = new Intent();
        datIntent.setAction(Intent.ACTION_SEND);
        datIntent.putExtra(Intent.EXTRA_TEXT, taskList.getShareURL());
        datIntent.putExtra(Intent.EXTRA_SUBJECT, taskList.getTitle());
        datIntent.setType("text/plain");
        startActivity(Intent.createChooser(datIntent, getResources().getText(R.string.share_via)));
    }

    private void showProgressDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        // Not cancelable, so back does not close it; onShare dismisses it.
        builder.setCancelable(false);
        builder.setView(R.layout.shared_list_progress_layout);
        progressDialog = builder.create();
        progressDialog.show();
    }

    private void updateStepViews() {
        // Sets each section's visibility for stepState; values outside 0 to 4 leave the views as
        // they are. Steps 2 and 3 differ only in the button label, and step 4 swaps the token
        // section for the copy-link section.
        switch (stepState) {
            case 0: // display form
                createSection.setVisibility(View.VISIBLE);
                generateTokenLayout.setVisibility(View.GONE);
                copyLinkLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.VISIBLE);
                fab.setVisibility(View.VISIBLE);
                nextButton.setVisibility(View.GONE);
                manageLayout.setVisibility(View.VISIBLE);
                break;
            case 1: // display name edit
                createSection.setVisibility(View.GONE);
                generateTokenLayout.setVisibility(View.GONE);
                copyLinkLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.shared_list_next_share);
                manageLayout.setVisibility(View.GONE);
                break;
            case 2: // display generate token
                createSection.setVisibility(View.GONE);
                generateTokenLayout.setVisibility(View.VISIBLE);
                copyLinkLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.shared_list_next_share);
                manageLayout.setVisibility(View.GONE);
                break;
            case 3: // display complete sharing of the list
                createSection.setVisibility(View.GONE);
                generateTokenLayout.setVisibility(View.VISIBLE);
                copyLinkLayout.setVisibility(View.GONE);
                infoLayout.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.action_save);
                manageLayout.setVisibility(View.GONE);
                break;
            case 4: // display share
                createSection.setVisibility(View.GONE);
                generateTokenLayout.setVisibility(View.GONE);
                copyLinkLayout.setVisibility(View.VISIBLE);
                infoLayout.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
                nextButton.setVisibility(View.VISIBLE);
                nextButton.setText(R.string.action_share);
                manageLayout.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On first focus the views have their sizes, so the fab is placed under the app bar
        // without animation; from then on onOffsetChanged moves it.
        if (hasFocus && isFirstFocus) {
            animateFab(false, false);
            isFirstFocus = false;
        }
    }
}
