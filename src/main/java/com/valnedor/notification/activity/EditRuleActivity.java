/*
 * Lets the user create or edit one notification-filter rule and try it on stored notification
 * history before saving it. Rules are kept as JSON strings in default shared preferences. onCreate
 * loads the rule, binds the views, and links each chip input to one of the rule's own string
 * lists, so adding or closing a chip edits the rule at once. initConfiguration then copies the
 * other fields into the widgets, and updateConfiguration copies widget values back into the same
 * RuleConfiguration before testing, saving or leaving. That object is the state every handler
 * reads and writes; the app list is picked in InstalledAppsActivity and comes back through
 * onActivityResult.
 */
package com.valnedor.notification.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.ArraySet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.preference.PreferenceManager;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.google.gson.Gson;
import com.valnedor.notification.R;
import com.valnedor.notification.adapter.AppChipAdapter;
import com.valnedor.notification.adapter.ChipEditAdapter;
import com.valnedor.notification.adapter.TestResultAdapter;
import com.valnedor.notification.bean.NotificationHolder;
import com.valnedor.notification.bean.RuleConfiguration;
import com.valnedor.notification.util.MyToast;
import com.valnedor.notification.util.NotificationFilter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class EditRuleActivity extends AppCompatActivity {
    private final String TAG = "EditRuleActivity";
    /**
     * Request code passed to startActivityForResult for the app picker; onActivityResult only acts
     * on results that carry this code.
     */
    private final int REQUEST_FOR_SELECTED_APP = 15133;
    private EditText edittext_rule_name;

    Context context;
    private AutoCompleteTextView edit_text_title, edit_text_title_exclude, edit_text_content, edit_text_content_exclude;
    private AutoCompleteTextView edit_text_action_match_keyword;
    private Button button_save_rule;
    private Button button_select_app;
    private AppChipAdapter appChipAdapter;
    private EditText edit_text_content_reg_exp;
    private EditText edit_text_title_reg_exp;
    private EditText edit_text_rule_action_reg_exp;


    private ChipGroup list_app_chip_container;
    private LinearLayout layout_titles_container;
    private LinearLayout layout_titles_exclude_container;
    private ChipGroup list_title_chips_container;
    private ChipGroup list_title_chips_exclude_container;
    private ChipGroup list_action_match_keyword_chips;
    private LinearLayout layout_contents_container;
    private LinearLayout layout_contents_exclude_container;
    private ChipGroup list_content_chips_exclude_container;
    private ChipGroup list_content_chips_container;
    private LinearLayout action_match_chip_container;
    private ArrayAdapter<CharSequence> string_match_type_adapter;
    private ArrayAdapter<CharSequence> app_match_type_adapter;
    private ArrayAdapter<CharSequence> screen_status_type_adapter;
    private ArrayAdapter<CharSequence> rule_action_type_adapter;
    private Spinner spinner_app_match_type;
    private Spinner spinner_title_match_type;
    private Spinner spinner_content_match_type;
    private Spinner spinner_rule_action;
    private Spinner spinner_screen_status_match_type;
    private Button button_test_rule;

    /**
     * ApplicationInfo objects shown as app chips. updateSelectedAppInfo keeps this list in step
     * with ruleConfiguration.appPackages and skips packages the PackageManager cannot find.
     */
    private ArrayList<ApplicationInfo> selected_applications;
    private PackageManager pm;
    /**
     * The rule being edited. Its list fields are handed by reference to chips and text watchers,
     * so changes there land in it without a call to updateConfiguration; its scalar fields only
     * change through updateConfiguration.
     */
    private RuleConfiguration ruleConfiguration;
    private TextView textview_include_titles;
    private TextView textView_exclude_titles;
    private LinearLayout list_test_result;
    private LinearLayout rule_action_container;
    private TextView textview_include_contents;
    private TextView textView_exclude_contents;
    private ScrollView edit_rule_scroll_view;
    private TextView textview_test_result_summary;
    private TextView textview_rule_action_1;
    private TextView textview_rule_action_2;
    /**
     * Hit list read by test_result_adapter. The test button refills it in place and never replaces
     * it, because the adapter was built around this exact list object.
     */
    private ArrayList<NotificationHolder> notificationHolderArrayList;

    /**
     * Number of test result rows added to list_test_result so far. It can run past the hit count:
     * it is set to 10 even when there are 4 hits, which the scroll listener treats as all shown.
     */
    private int showTestResuleNum;
    private TestResultAdapter test_result_adapter;
    /**
     * For each hit, the clone that went through the rule, keyed by content followed by
     * notificationTime. It is shared with test_result_adapter like the hit list.
     */
    private HashMap<String, NotificationHolder> filterResultMap;
    private SharedPreferences sharedPreferences;
    /**
     * Read from the "rule_index" extra, or -1 when the extra is absent. getRuleConfiguration
     * compares it with rule ids, not list positions, and -1 marks a new rule.
     */
    private Integer ruleIndex;
    /**
     * Chooses the "online_rules" set instead of "filter_rules" for lookups, and makes saving give
     * the rule a fresh id.
     */
    private boolean isOnline;
    private EditText edit_text_rule_action_javascript;
    private EditText edit_text_rule_action_replace_word;


    /**
     * Setup order matters here. The rule must be loaded before confChipEditText, which binds its
     * lists. The spinner adapters must be set before initConfiguration, which selects items by
     * their position in those adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_rule);
        // Application context, used for toasts, for the notification database read and for the
        // picker intent.
        context = getApplicationContext();

        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        Intent intent = getIntent();
        ruleIndex = intent.getIntExtra("rule_index", -1);
        isOnline = intent.getBooleanExtra("is_online_rule", false);
        ruleConfiguration = getRuleConfiguration(ruleIndex, isOnline);
        pm = getPackageManager();
        selected_applications = new ArrayList<>();
        notificationHolderArrayList = new ArrayList<>();
        filterResultMap = new HashMap<>();


        /* 获取View */
        button_save_rule = findViewById(R.id.button_save_rule);
        edittext_rule_name = findViewById(R.id.edittext_rule_name);
        spinner_app_match_type = findViewById(R.id.app_match_type);
        spinner_title_match_type = findViewById(R.id.title_match_type);
        spinner_content_match_type = findViewById(R.id.content_match_type);
        spinner_screen_status_match_type = findViewById(R.id.screen_status_match_type);
        spinner_rule_action = findViewById(R.id.rule_action);
        list_app_chip_container = findViewById(R.id.list_app_chips);
        layout_titles_container = findViewById(R.id.title_chip_container);
        layout_titles_exclude_container = findViewById(R.id.title_chip_container_exclude);
        edit_text_title = findViewById(R.id.edit_text_title);
        edit_text_title_exclude = findViewById(R.id.edit_text_title_exclude);
        edit_text_title_reg_exp = findViewById(R.id.edit_text_title_reg_exp);
        list_title_chips_container = findViewById(R.id.list_title_chips);
        list_title_chips_exclude_container = findViewById(R.id.list_title_chips_exclude);
        textview_include_titles = findViewById(R.id.textview_include_titles);
        textView_exclude_titles = findViewById(R.id.textview_exclude_titles);
        button_select_app = findViewById(R.id.button_select_rule_app);
        layout_contents_container = findViewById(R.id.content_chip_container);
        layout_contents_exclude_container = findViewById(R.id.content_chip_container_exclude);
        edit_text_content = findViewById(R.id.edit_text_content);
        edit_text_content_exclude = findViewById(R.id.edit_text_content_exclude);
        edit_text_content_reg_exp = findViewById(R.id.edit_text_content_reg_exp);
        list_content_chips_container = findViewById(R.id.list_content_chips);
        list_content_chips_exclude_container = findViewById(R.id.list_content_chips_exclude);
        textview_include_contents = findViewById(R.id.textview_include_contents);
        textView_exclude_contents = findViewById(R.id.textview_exclude_contents);
        rule_action_container = findViewById(R.id.rule_action_container);
        textview_rule_action_1 = findViewById(R.id.textview_rule_action_1);
        textview_rule_action_2 = findViewById(R.id.textview_rule_action_2);
        edit_text_rule_action_reg_exp = findViewById(R.id.edit_text_rule_action_reg_exp);
        edit_text_rule_action_replace_word = findViewById(R.id.edit_text_rule_action_replace_word);
        edit_text_rule_action_javascript = findViewById(R.id.edit_text_rule_action_javascript);
        edit_text_action_match_keyword = findViewById(R.id.edit_text_action_match_keyword);
        list_action_match_keyword_chips = findViewById(R.id.list_action_match_keyword_chips);
        action_match_chip_container = findViewById(R.id.action_match_chip_container);
        button_test_rule = findViewById(R.id.button_test_rule);
        list_test_result = findViewById(R.id.list_test_result);
        edit_rule_scroll_view = findViewById(R.id.edit_rule_scroll_view);
        textview_test_result_summary = findViewById(R.id.textview_test_result_summary);
        /*  配置输入型Chip  */
        confChipEditText(edit_text_title, ruleConfiguration.titlesInclude, list_title_chips_container);
        confChipEditText(edit_text_title_exclude, ruleConfiguration.titlesExclude, list_title_chips_exclude_container);
        confChipEditText(edit_text_content, ruleConfiguration.contentsInclude, list_content_chips_container);
        confChipEditText(edit_text_content_exclude, ruleConfiguration.contentsExclude, list_content_chips_exclude_container);
        confChipEditText(edit_text_action_match_keyword, ruleConfiguration.actionMatchWord, list_action_match_keyword_chips);

        // Pages test results in as the user scrolls. When the view reaches the bottom and rows
        // remain, up to ten more adapter rows are inflated and appended. test_result_adapter is
        // assigned later in onCreate, but scroll events only arrive once the screen is shown.
        edit_rule_scroll_view.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The bottom is reached when the scroll offset plus the visible height, less top
                // and bottom padding, equals the child's full height. A scrollY of 0 is excluded,
                // so a short page that never scrolls never counts as reaching it.
                boolean isScrollToLast = edit_rule_scroll_view.getScrollY() != 0 && (edit_rule_scroll_view.getScrollY() + edit_rule_scroll_view.getHeight() - edit_rule_scroll_view.getPaddingTop() - edit_rule_scroll_view.getPaddingBottom() == edit_rule_scroll_view.getChildAt(0).getHeight());
                if (!isScrollToLast || showTestResuleNum >= test_result_adapter.getCount()) {
                    return;
                }
                // Example with 25 hits: after the first ten rows, one bottom reach adds rows 10 to
                // 19. The next adds rows 20 to 24, with showTo capped at 25. The counter then
                // becomes 30, so later scrolls return early.
                int showTo = (showTestResuleNum + 10) > test_result_adapter.getCount() ? test_result_adapter.getCount() : showTestResuleNum + 10;
                for (int i = showTestResuleNum; i < showTo; i++) {
                    View view = test_result_adapter.getView(i, null, null);
                    list_test_result.addView(view);
                }
                showTestResuleNum += 10;
            }
        });

        /*  Spinner Adapter 配置    */
        app_match_type_adapter = ArrayAdapter.createFromResource(this, R.array.app_match_type, R.layout.spinner_layout);
        string_match_type_adapter = ArrayAdapter.createFromResource(this, R.array.string_match_type, R.layout.spinner_layout);
        screen_status_type_adapter = ArrayAdapter.createFromResource(this, R.array.screen_status, R.layout.spinner_layout);
        rule_action_type_adapter = ArrayAdapter.createFromResource(this, R.array.rule_action, R.layout.spinner_layout);
        // Built with the field list and map. The test button refills those same objects rather
        // than creating new ones.
        test_result_adapter = new TestResultAdapter(notificationHolderArrayList, filterResultMap, ruleConfiguration, this);
        spinner_app_match_type.setAdapter(app_match_type_adapter);
        spinner_title_match_type.setAdapter(string_match_type_adapter);
        spinner_content_match_type.setAdapter(string_match_type_adapter);
        spinner_screen_status_match_type.setAdapter(screen_status_type_adapter);
        spinner_rule_action.setAdapter(rule_action_type_adapter);

        /* 点击空白处的时候隐藏键盘 */
        ConstraintLayout layout_rule_editor = findViewById(R.id.layout_rule_editor);
        // Touching the editor background hides the soft keyboard from whichever view has focus.
        // The touch counts as handled only when hiding succeeded.
        layout_rule_editor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (EditRuleActivity.this.getCurrentFocus() != null) {
                    return inputMethodManager.hideSoftInputFromWindow(EditRuleActivity.this.getCurrentFocus().getWindowToken(), 0);
                }
                return false;
            }
        });

        /*  数据初始化   */
        updateSelectedAppInfo();
        initConfiguration();
        // One filter instance serves every test run.
        NotificationFilter notificationFilter = new NotificationFilter(getApplicationContext());
        // Runs the edited rule over every notification in the SQLite history. Each notification is
        // cloned first, so the filter can change the clone while the original is kept for the hit
        // list. The clone is stored in the map under the same key.
        button_test_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateConfiguration();
                // The whole history is read again on each run, so each test sees the database as
                // it is at that moment.
                ArrayList<NotificationHolder> notificationHolderArrayList = NotificationHolder.getAllFromSqlite(context);
                // This changes the rule object itself. updateConfiguration rereads the screen
                // spinner before any save or back check, so the override does not reach storage.
                ruleConfiguration.screenStatus = "同时";//调试时忽略亮屏和灭屏状态
                /*  按照过滤规则对所有通知进行过滤  */
                ArrayList<NotificationHolder> filterResultList = new ArrayList<>();
                // This local map and the local history list above shadow the fields of the same
                // names. The fields are only reached through EditRuleActivity.this.
                HashMap<String, NotificationHolder> filterResultMap = new HashMap<>();
                for (NotificationHolder notificationHolder : notificationHolderArrayList) {
                    NotificationHolder notificationHolderClone = notificationHolder.clone();
                    try {
                        if (notificationFilter.processRuleConfiguration(ruleConfiguration, notificationHolderClone)) {
                            filterResultList.add(notificationHolder);
                            // Two notifications with the same content and time share one key, so
                            // the later clone replaces the earlier one here.
                            filterResultMap.put(notificationHolder.content + notificationHolder.notificationTime, notificationHolderClone);
                        }
                    } catch (Exception e) {
                        // A JavaScript action gets its own toast label; all other actions share
                        // the general rule-error label.
                        if (ruleConfiguration.actionMode.equals("JavaScript")) {
                            MyToast.showToast(context, "JavaScript执行错误\n"+e.getMessage());
                        } else {
                            MyToast.showToast(context, "规则执行错误\n" + e.getMessage());
                        }
                        // The first exception ends the whole test run. Hits found before it are
                        // still shown, after the toast that tells of the error.
                        break;
                    }
                }
                // Empties the list in place instead of assigning a new one, which keeps the list
                // object that test_result_adapter holds.
                EditRuleActivity.this.notificationHolderArrayList.removeIf(noificationHolder -> true);
                EditRuleActivity.this.filterResultMap.clear();
                filterResultList.forEach(notificationHolder -> {
                    String uniqueLabel = notificationHolder.content + notificationHolder.notificationTime;
                    EditRuleActivity.this.notificationHolderArrayList.add(notificationHolder);
                    EditRuleActivity.this.filterResultMap.put(uniqueLabel, filterResultMap.get(uniqueLabel));
                });
                // Newest first: o2 is compared with o1, so larger notificationTime values sort
                // ahead.
                EditRuleActivity.this.notificationHolderArrayList.sort((o1, o2) -> Long.compare(o2.notificationTime, o1.notificationTime));
                // The first count is the local history list, meaning every notification read; the
                // second is the field list of hits. For example, 120 read and 7 hits puts those
                // two numbers in the coloured spans.
                String summaryText = String.format("从<font color='#FF5722'>%d</font>条通知历史中查询到<font color='#F44336'>%d</font>条命中", notificationHolderArrayList.size(), EditRuleActivity.this.notificationHolderArrayList.size());
                textview_test_result_summary.setText(Html.fromHtml(summaryText));
                test_result_adapter.notifyDataSetChanged();
                list_test_result.removeAllViews();
                // Shows at most the first ten rows; the scroll listener adds the rest in steps of
                // ten.
                final int endIndex = (test_result_adapter.getCount() < 10) ? test_result_adapter.getCount() : 10;
                for (int i = 0; i < endIndex; i++) {
                    View view = test_result_adapter.getView(i, null, null);
                    list_test_result.addView(view);
                }
                // Marks ten rows as shown even when fewer exist. The scroll check compares this
                // with the adapter count, so no extra rows are added.
                showTestResuleNum = 10;
            }
        });

        /*  保存规则   */
        button_save_rule.setOnClickListener(new View.OnClickListener() {
            // Saving copies the widgets into the rule and stops with a toast if checkConfiguration
            // reports a missing input. The screen closes only after a successful save.
            @Override
            public void onClick(View v) {
                updateConfiguration();
                if (checkConfiguration()) {
                    if(isOnline){
                        // An online rule gets the id that a newly built RuleConfiguration
                        // receives, not the id it was loaded with.
                        ruleConfiguration.id = new RuleConfiguration(sharedPreferences).id;
                    }
                    ruleConfiguration.saveConfiguration(sharedPreferences, context);
                    finish();
                }
            }
        });

        /*  管理动作Spinner  */
        spinner_rule_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Each spinner maps the selected position back to its label and passes that label to
            // the matching view updater, which decides which inputs are shown.
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectIndex, long id) {
                updateRuleActionView(rule_action_type_adapter.getItem(selectIndex).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        /*  管理标题Spinner  */
        spinner_title_match_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int selectIndex, long id) {
                // false selects the title widgets in updateTitleSelectorView; the content spinner
                // below passes true.
                updateTitleSelectorView(string_match_type_adapter.getItem(selectIndex).toString(), false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        /* 管理内容Spinner */
        spinner_content_match_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                updateTitleSelectorView(string_match_type_adapter.getItem(position).toString(), true);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        /*  处理APP类型Spinner事件    */
        spinner_app_match_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                updateAppMatchSelectorView(app_match_type_adapter.getItem(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Opens the app picker with the current package list so it can preselect those apps; the
        // result comes back through onActivityResult.
        button_select_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InstalledAppsActivity.class);
                intent.putExtra("selected_packages", ruleConfiguration.appPackages);
                startActivityForResult(intent, REQUEST_FOR_SELECTED_APP);
            }
        });
    }

    /**
     * Makes one text field feed one of the rule's string lists. Each entry becomes a chip in
     * chipContainer and is appended to contentList, the same list object the rule holds. Entries
     * come either from the keyboard Done action here or from picking a suggestion, which
     * AutoCompleteTextWatcher handles. Chips are added in list order, and createTitleChip relies
     * on that order when removing them.
     */
    private void confChipEditText(AutoCompleteTextView autoCompleteTextView,
                                  ArrayList<String> contentList,
                                  ChipGroup chipContainer) {
        // Suggestions start from an empty list, and a threshold of 1 lets the dropdown appear
        // after the first typed character.
        autoCompleteTextView.setAdapter(new ChipEditAdapter(new ArrayList<>(), this));
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.addTextChangedListener(new AutoCompleteTextWatcher(autoCompleteTextView,
                contentList,
                chipContainer));
        autoCompleteTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String text = textView.getText().toString();
                    // Empty input adds nothing, but Done is still consumed. Any other action
                    // returns false and falls through to default handling.
                    if (!text.equals("")) {
                        Chip chip = createTitleChip(text, contentList, chipContainer);
                        contentList.add(text);
                        chipContainer.addView(chip);
                        autoCompleteTextView.setText("");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Hides every action input, then shows only those for the chosen action label; an unknown
     * label leaves the whole action area hidden. The keyword chip group and its text field are
     * made visible only for plain replacement, and the reset hides their outer container instead
     * of them.
     */
    private void updateRuleActionView(String action) {
        rule_action_container.setVisibility(View.GONE);
        textview_rule_action_1.setVisibility(View.GONE);
        textview_rule_action_2.setVisibility(View.GONE);
        edit_text_rule_action_reg_exp.setVisibility(View.GONE);
        edit_text_rule_action_replace_word.setVisibility(View.GONE);
        edit_text_rule_action_javascript.setVisibility(View.GONE);
        action_match_chip_container.setVisibility(View.GONE);
        switch (action) {
            // Plain replacement uses the keyword chips as the match side and the replace field as
            // the new text.
            case "普通替换":
                textview_rule_action_1.setVisibility(View.VISIBLE);
                textview_rule_action_2.setVisibility(View.VISIBLE);
                action_match_chip_container.setVisibility(View.VISIBLE);
                list_action_match_keyword_chips.setVisibility(View.VISIBLE);
                edit_text_action_match_keyword.setVisibility(View.VISIBLE);
                textview_rule_action_1.setText("匹配内容");
                textview_rule_action_2.setText("替换内容");
                edit_text_rule_action_replace_word.setVisibility(View.VISIBLE);
                rule_action_container.setVisibility(View.VISIBLE);
                break;
            // Regex replacement pairs the action regex field with the same replace field.
            case "正则替换":
                textview_rule_action_1.setText("正则表达式");
                textview_rule_action_2.setText("替换内容");
                rule_action_container.setVisibility(View.VISIBLE);
                textview_rule_action_1.setVisibility(View.VISIBLE);
                textview_rule_action_2.setVisibility(View.VISIBLE);
                edit_text_rule_action_reg_exp.setVisibility(View.VISIBLE);
                edit_text_rule_action_replace_word.setVisibility(View.VISIBLE);
                break;
            // The JavaScript action shows only the first label and the script field.
            case "JavaScript":
                rule_action_container.setVisibility(View.VISIBLE);
                textview_rule_action_1.setText("JavaScript脚本");
                textview_rule_action_1.setVisibility(View.VISIBLE);
                edit_text_rule_action_javascript.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Copies every non-list widget value into ruleConfiguration. The chip lists need no copy
     * because the chips edit those lists directly. Spinner items are cast to String, matching the
     * string-array resources behind the adapters.
     */
    private void updateConfiguration() {
        ruleConfiguration.ruleName = edittext_rule_name.getText().toString();
        ruleConfiguration.appMatchType = (String) spinner_app_match_type.getSelectedItem();
        ruleConfiguration.contentMatchType = (String) spinner_content_match_type.getSelectedItem();
        ruleConfiguration.contentRegExp = edit_text_content_reg_exp.getText().toString();
        ruleConfiguration.titleMatchType = (String) spinner_title_match_type.getSelectedItem();
        ruleConfiguration.titleRegExp = edit_text_title_reg_exp.getText().toString();
        ruleConfiguration.actionMode = (String) spinner_rule_action.getSelectedItem();
        ruleConfiguration.screenStatus = (String) spinner_screen_status_match_type.getSelectedItem();
        ruleConfiguration.actionReplaceWord = edit_text_rule_action_replace_word.getText().toString();
        ruleConfiguration.actionJavaScript = edit_text_rule_action_javascript.getText().toString();
        ruleConfiguration.actionRegExp = edit_text_rule_action_reg_exp.getText().toString();
    }

    /**
     * Only the all-apps choice hides the app picker button; any other label shows it. The chosen
     * packages are kept either way.
     */
    private void updateAppMatchSelectorView(String appMatchType) {
        if (appMatchType.toString().equals("所有APP")) {
            button_select_app.setVisibility(View.GONE);
        } else {
            button_select_app.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Serves both the title section and the content section. The locals shadow the content fields
     * and point at either the content widgets or the title widgets, so one switch drives both
     * sections. Everything is hidden first, then the include side, the exclude side, both sides or
     * the regex field is shown for the chosen match type. An unknown type leaves the section
     * hidden.
     */
    private void updateTitleSelectorView(String match_type, Boolean isContent) {
        LinearLayout layout_contents_container;
        LinearLayout layout_contents_exclude_container;
        ChipGroup list_content_chips_container;
        ChipGroup list_content_chips_exclude_container;
        EditText edit_text_content, edit_text_content_exclude, edit_text_content_reg_exp;
        TextView textview_include_contents, textView_exclude_contents;
        if (isContent) {
            layout_contents_container = this.layout_contents_container;
            layout_contents_exclude_container = this.layout_contents_exclude_container;
            list_content_chips_container = this.list_content_chips_container;
            list_content_chips_exclude_container = this.list_content_chips_exclude_container;
            edit_text_content = this.edit_text_content;
            edit_text_content_exclude = this.edit_text_content_exclude;
            edit_text_content_reg_exp = this.edit_text_content_reg_exp;
            textview_include_contents = this.textview_include_contents;
            textView_exclude_contents = this.textView_exclude_contents;
        } else {
            layout_contents_container = layout_titles_container;
            layout_contents_exclude_container = layout_titles_exclude_container;
            list_content_chips_container = list_title_chips_container;
            list_content_chips_exclude_container = list_title_chips_exclude_container;
            edit_text_content = edit_text_title;
            edit_text_content_exclude = edit_text_title_exclude;
            edit_text_content_reg_exp = edit_text_title_reg_exp;
            textview_include_contents = textview_include_titles;
            textView_exclude_contents = textView_exclude_titles;
        }
        layout_contents_exclude_container.setVisibility(View.GONE);
        layout_contents_container.setVisibility(View.GONE);
        list_content_chips_container.setVisibility(View.GONE);
        list_content_chips_exclude_container.setVisibility(View.GONE);
        edit_text_content.setVisibility(View.GONE);
        edit_text_content_exclude.setVisibility(View.GONE);
        edit_text_content_reg_exp.setVisibility(View.GONE);
        textview_include_contents.setVisibility(View.GONE);
        textView_exclude_contents.setVisibility(View.GONE);
        switch (match_type) {
            case "包含全部文本":
                textview_include_contents.setText("包含全部下列内容");
                textview_include_contents.setVisibility(View.VISIBLE);
                layout_contents_container.setVisibility(View.VISIBLE);
                edit_text_content.setVisibility(View.VISIBLE);
                list_content_chips_container.setVisibility(View.VISIBLE);
                break;
            case "包含任一文本":
                textview_include_contents.setText("包含任一下列内容");
                textview_include_contents.setVisibility(View.VISIBLE);
                layout_contents_container.setVisibility(View.VISIBLE);
                edit_text_content.setVisibility(View.VISIBLE);
                list_content_chips_container.setVisibility(View.VISIBLE);
                break;
            case "不包含全部文本":
                textView_exclude_contents.setText("不包含下列全部内容");
                textView_exclude_contents.setVisibility(View.VISIBLE);
                layout_contents_exclude_container.setVisibility(View.VISIBLE);
                edit_text_content_exclude.setVisibility(View.VISIBLE);
                list_content_chips_exclude_container.setVisibility(View.VISIBLE);
                break;
            case "不包含任一文本":
                textView_exclude_contents.setText("不包含下列任一内容");
                textView_exclude_contents.setVisibility(View.VISIBLE);
                layout_contents_exclude_container.setVisibility(View.VISIBLE);
                edit_text_content_exclude.setVisibility(View.VISIBLE);
                list_content_chips_exclude_container.setVisibility(View.VISIBLE);
                break;
            // The combined type shows both chip lists, and labels the include list as matching any
            // of its entries.
            case "包含A且不包含B":
                textview_include_contents.setText("包含任一下列内容");
                textview_include_contents.setVisibility(View.VISIBLE);
                textView_exclude_contents.setText("并且不包含任一下列内容");
                textView_exclude_contents.setVisibility(View.VISIBLE);
                edit_text_content.setVisibility(View.VISIBLE);
                edit_text_content_exclude.setVisibility(View.VISIBLE);
                layout_contents_container.setVisibility(View.VISIBLE);
                layout_contents_exclude_container.setVisibility(View.VISIBLE);
                list_content_chips_container.setVisibility(View.VISIBLE);
                list_content_chips_exclude_container.setVisibility(View.VISIBLE);
                break;
            // The regex type reuses the include container and label but shows only the regex
            // field, with no chips.
            case "正则表达式":
                textview_include_contents.setText("Regex");
                textview_include_contents.setVisibility(View.VISIBLE);
                layout_contents_container.setVisibility(View.VISIBLE);
                edit_text_content_reg_exp.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Brings selected_applications in line with ruleConfiguration.appPackages and rebuilds the app
     * chips. Entries whose package left the list are dropped, packages already known keep their
     * place, and new ones are appended in list order. A package the PackageManager cannot resolve
     * throws and is skipped, so it gets no chip while staying in appPackages.
     */
    private void updateSelectedAppInfo() {
        /*  删除源列表中未在规则选中的APP  */
        selected_applications.removeIf(applicationInfo -> !ruleConfiguration.appPackages.contains(applicationInfo.packageName));
        /*  选中应用中存在的添加到原应用列表中  */
        ArrayList<String> selectedPackageNames = new ArrayList<>();
        selected_applications.forEach(applicationInfo -> {
            selectedPackageNames.add(applicationInfo.packageName);
        });
        for (String packageName : ruleConfiguration.appPackages) {
            if (!selectedPackageNames.contains(packageName)) {
                try {
                    selected_applications.add(pm.getApplicationInfo(packageName, 0));
                } catch (Exception ignore) {
                }
            }
        }
        /*  更新界面    */
        list_app_chip_container.removeAllViews();
        for (ApplicationInfo applicationInfo : selected_applications) {
            list_app_chip_container.addView(createTagTextView(applicationInfo));
        }
    }

    /**
     * Builds a removable chip for one entry of edit_titles. Closing it removes the view at that
     * entry's list index and then the entry itself, which only hits the right chip while chips and
     * list stay in the same order. With duplicate entries, indexOf and remove both act on the
     * first occurrence, so one chip and one copy go together.
     */
    private Chip createTitleChip(String title, ArrayList<String> edit_titles, ChipGroup chipGroup) {
        Chip chip = new Chip(this);
        chip.setText(title);
        chip.setCloseIconVisible(true);
        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chipGroup.removeViewAt(edit_titles.indexOf(title));
                edit_titles.remove(title);
            }
        });
        return chip;
    }

    /**
     * App chip with its label and icon from the PackageManager. Closing it removes the package
     * from the rule and reruns updateSelectedAppInfo, which drops the app and redraws every chip.
     */
    private Chip createTagTextView(ApplicationInfo applicationInfo) {
        Chip chip = new Chip(this);
        chip.setText(applicationInfo.loadLabel(pm).toString());
        chip.setOnCloseIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ruleConfiguration.appPackages.remove(applicationInfo.packageName);
                updateSelectedAppInfo();
            }
        });
        chip.setCloseIconVisible(true);
        chip.setChipIcon(applicationInfo.loadIcon(pm));
        return chip;
    }

    /**
     * Looks up a rule by id in the stored JSON set, local or online. Each entry is parsed with
     * Gson, and the first whose id equals ruleId is returned. For -1, or when no stored entry
     * matches, a fresh rule is built from the preferences. Every call yields a newly built object,
     * so onKeyDown can compare the stored copy with the edited one.
     */
    private RuleConfiguration getRuleConfiguration(Integer ruleId, boolean isOnline) {
        if (!ruleId.equals(-1)) {
            Set<String> rules = new HashSet<>();
            if (!isOnline){
               rules = sharedPreferences.getStringSet("filter_rules", new ArraySet<>());
            }else {
                rules = sharedPreferences.getStringSet("online_rules", new ArraySet<>());
            }
            Gson gson = new Gson();
            for (String json : rules) {
                RuleConfiguration ruleConfiguration = gson.fromJson(json, RuleConfiguration.class);
                if (ruleConfiguration.getId().equals(ruleId)) {
                    return ruleConfiguration;
                }
            }
        }
        return new RuleConfiguration(this.sharedPreferences);
    }

    /**
     * Copies the rule into the widgets. Spinner positions come from getPosition on each adapter.
     * The view updaters are called directly with the stored labels, so visibility does not depend
     * on the spinner callbacks. Chip lists go through initChipGroup, which binds each chip to the
     * rule's own list.
     */
    private void initConfiguration() {
        initChipGroup(ruleConfiguration.titlesInclude, list_title_chips_container);
        initChipGroup(ruleConfiguration.titlesExclude, list_title_chips_exclude_container);
        initChipGroup(ruleConfiguration.contentsInclude, list_content_chips_container);
        initChipGroup(ruleConfiguration.contentsExclude, list_content_chips_exclude_container);
        initChipGroup(ruleConfiguration.actionMatchWord, list_action_match_keyword_chips);
        edittext_rule_name.setText(ruleConfiguration.ruleName);
        edit_text_content_reg_exp.setText(ruleConfiguration.contentRegExp);
        edit_text_title_reg_exp.setText(ruleConfiguration.titleRegExp);
        spinner_app_match_type.setSelection(app_match_type_adapter.getPosition(ruleConfiguration.appMatchType));
        spinner_content_match_type.setSelection(string_match_type_adapter.getPosition(ruleConfiguration.contentMatchType));
        spinner_title_match_type.setSelection(string_match_type_adapter.getPosition(ruleConfiguration.titleMatchType));
        spinner_screen_status_match_type.setSelection(screen_status_type_adapter.getPosition(ruleConfiguration.screenStatus));
        spinner_rule_action.setSelection(rule_action_type_adapter.getPosition(ruleConfiguration.actionMode));
        updateTitleSelectorView(ruleConfiguration.titleMatchType, false);
        updateTitleSelectorView(ruleConfiguration.contentMatchType, true);
        updateAppMatchSelectorView(ruleConfiguration.appMatchType);
        updateRuleActionView(ruleConfiguration.actionMode);
        edit_text_rule_action_replace_word.setText(ruleConfiguration.actionReplaceWord);
        edit_text_rule_action_reg_exp.setText(ruleConfiguration.actionRegExp);
        edit_text_rule_action_javascript.setText(ruleConfiguration.actionJavaScript);
    }

    /**
     * A null list adds no chips. Otherwise each entry gets a chip bound to that same list, which
     * is used when the chip is removed.
     */
    private void initChipGroup(ArrayList<String> include_titles, ChipGroup chipGroup) {
        if (include_titles == null) return;
        for (String title : include_titles) {
            Chip chip = createTitleChip(title, include_titles, chipGroup);
            chipGroup.addView(chip);
        }
    }

    /**
     * Replaces the rule's package list with the picker's "selected_packages" result and refreshes
     * the app chips.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_FOR_SELECTED_APP) {
            ruleConfiguration.appPackages = data.getStringArrayListExtra("selected_packages");
            updateSelectedAppInfo();
        }
    }

    /**
     * A back press first copies the widgets into the rule. It then asks for confirmation when the
     * rule is new or its JSON differs from the stored copy, which is looked up again by id;
     * otherwise the key goes to default handling. A new rule therefore always brings up the
     * dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            updateConfiguration();
            if (ruleIndex.equals(-1) ||
                    !getRuleConfiguration(ruleConfiguration.id, isOnline).toJson().equals(ruleConfiguration.toJson())) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示：更改尚未保存");
                builder.setMessage("您确定退出？");
                // The negative button carries the confirm label and closes the screen; the
                // positive button carries the cancel label and only dismisses the dialog.
                builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        EditRuleActivity.this.finish();
                    }
                });
                builder.setPositiveButton("取消", null);
                builder.show();
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks that every input required by the chosen match types and action is filled, collecting
     * one ";"-terminated message for each gap. Returns true only when no message was collected;
     * otherwise it shows all messages in one toast.
     */
    private boolean checkConfiguration() {
        String res = "";
        // Include types are those that contain "包含" but not "不包含", so the combined "包含A且不包含B" type
        // only reaches the exclude check below.
        if (ruleConfiguration.titleMatchType.contains("包含") && !ruleConfiguration.titleMatchType.contains("不包含")) {
            if (ruleConfiguration.titlesInclude.isEmpty()) {
                res += "通知标题【包含】内容为空;";
            }
        }
        if (ruleConfiguration.titleMatchType.contains("不包含")) {
            if (ruleConfiguration.titlesExclude.isEmpty()) {
                res += "通知标题【不包含】内容为空;";
            }
        }
        if (ruleConfiguration.titleMatchType.equals("正则表达式")) {
            if (ruleConfiguration.titleRegExp.equals("")) {
                res += "通知标题【正则表达式】为空;";
            }
        }
        if (ruleConfiguration.contentMatchType.contains("包含") && !ruleConfiguration.contentMatchType.contains("不包含")) {
            if (ruleConfiguration.contentsInclude.isEmpty()) {
                res += "通知内容【包含】内容为空;";
            }
        }
        if (ruleConfiguration.contentMatchType.contains("不包含")) {
            if (ruleConfiguration.contentsExclude.isEmpty()) {
                res += "通知内容【不包含】内容为空;";
            }
        }
        if (ruleConfiguration.contentMatchType.equals("正则表达式")) {
            if (ruleConfiguration.contentRegExp.equals("")) {
                res += "通知内容【正则表达式】为空;";
            }
        }
        if (ruleConfiguration.actionMode.equals("正则替换")) {
            if (ruleConfiguration.actionRegExp.equals("")) {
                res += "动作【正则表达式】为空;";
            }
        }
        if (ruleConfiguration.actionMode.equals("普通替换")) {
            if (ruleConfiguration.actionMatchWord.isEmpty()) {
                res += "动作【匹配对象】为空;";
            }
        }
        if (!res.equals("")) {
            // Drops the final ";" and turns the remaining ones into line breaks; for example,
            // "A;B;" becomes "A\nB".
            res = res.substring(0, res.length() - 1).replace(";", "\n");
            MyToast.showToast(context, res);
        }
        return res.equals("");
    }

    /**
     * Adds a chip when the user picks a dropdown suggestion. It writes into the same list and chip
     * group as the Done handler in confChipEditText.
     */
    private class AutoCompleteTextWatcher implements TextWatcher {
        AutoCompleteTextView autoCompleteTextView;
        ArrayList<String> contentList;
        ChipGroup chipsContainer;

        public AutoCompleteTextWatcher(AutoCompleteTextView autoCompleteTextView, ArrayList<String> contentList, ChipGroup chipsContainer) {
            this.autoCompleteTextView = autoCompleteTextView;
            this.contentList = contentList;
            this.chipsContainer = chipsContainer;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            // Runs only while a suggestion is being inserted and characters were added. The
            // setText("") below fires this callback again with a count of 0, so the count check is
            // what stops it from re-entering.
            if (autoCompleteTextView.isPerformingCompletion() && count != 0) {
                String text = autoCompleteTextView.getText().toString();
                // Keeps the text between the first three characters and the last one; for example,
                // "abcdefg" becomes "def".
                text = text.substring(3, text.length() - 1);
                Chip chip = createTitleChip(text, contentList, chipsContainer);
                contentList.add(text);
                chipsContainer.addView(chip);
                autoCompleteTextView.setText("");
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }
}
