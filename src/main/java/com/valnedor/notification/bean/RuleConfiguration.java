/*
 * Describes one user-defined notification rule: which apps, titles and contents it matches and
 * what action it takes. Rules are stored as Gson JSON strings in a SharedPreferences string set.
 * Local rules live under "filter_rules" and are mirrored to a file through DataFileUtil after each
 * change, while rules from a server go to "online_rules" only. New rules take ids from the
 * "next_rule_id" counter, and both readers return lists sorted by ascending id. saveConfiguration
 * first clears fields that do not apply to the chosen match and action modes, then replaces the
 * stored entry with the same id.
 */
package com.valnedor.notification.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.ArraySet;
import android.util.Log;

import com.google.gson.Gson;
import com.valnedor.notification.util.DataFileUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @description: 规则配置文件
 */
public class RuleConfiguration {

    /**
     * Starts true for rules built by the constructor; Gson writes and reads it with the other
     * public fields.
     */
    public boolean isActivate = true;
    /**
     * Boxed; compared with equals in delete and saveConfiguration to find the stored entry to
     * replace or drop.
     */
    public Integer id;
    public String ruleName;
    /**
     * These three fields hold literal choice strings compared in saveConfiguration, such as
     * "所有APP" or "所有内容"; a change to those strings must be made in both places.
     */
    public String appMatchType;
    public String titleMatchType;
    public String contentMatchType;
    public ArrayList<String> appPackages;
    public ArrayList<String> titlesInclude;
    public ArrayList<String> contentsInclude;
    public ArrayList<String> titlesExclude;
    public ArrayList<String> contentsExclude;
    public String titleRegExp;
    public String contentRegExp;
    public String screenStatus;
    public String actionMode;
    public String actionRegExp;
    public String actionJavaScript;
    public String actionReplaceWord;
    public ArrayList<String> actionMatchWord;
    public String ruleDescription = "";

    // create rule sample
    public RuleConfiguration(SharedPreferences spf) {
        // Takes the current counter, or 0 if unset, as this rule's id and stores id + 1. A stored
        // value of 4 gives id 4 and leaves 5. The id is claimed even if the rule is never saved.
        id = spf.getInt("next_rule_id", 0);
        spf.edit().putInt("next_rule_id", id + 1).apply();
        ruleName = "自定义规则";
        appMatchType = "所有APP";
        titleMatchType = "所有内容";
        contentMatchType = "所有内容";
        appPackages = new ArrayList<>();
        titlesInclude = new ArrayList<>();
        contentsInclude = new ArrayList<>();
        titlesExclude = new ArrayList<>();
        contentsExclude = new ArrayList<>();
        titleRegExp = "";
        contentRegExp = "";
        screenStatus = "同时";
        actionMode = "不播报";
        ruleDescription = "";
        actionRegExp = "";
        // The default script is the comment-only template, so a new rule starts with a JavaScript
        // body that changes nothing.
        actionJavaScript = initJavaScriptContent();
        actionReplaceWord = "";
        actionMatchWord = new ArrayList<>();
    }

    // delete rule
    public void delete(SharedPreferences sharedPreferences, Context context) {
        // Reads all stored rules, drops those with this id, and rewrites both the preference set
        // and the file from what remains.
        ArrayList<RuleConfiguration> rule_configuration_array = getRuleConfigurations(sharedPreferences);
        rule_configuration_array.removeIf(ruleConfiguration -> ruleConfiguration.getId().equals(this.id));
        ArraySet<String> filter_rule = new ArraySet<>();
        for (RuleConfiguration filter_configuration : rule_configuration_array) {
            if (!filter_configuration.getId().equals(this.id)) {
                filter_rule.add(filter_configuration.toJson());
            }
        }
        // apply updates the in-memory preferences at once and writes to disk later.
        sharedPreferences.edit().putStringSet("filter_rules", filter_rule).apply();
        DataFileUtil.saveRuleConfigurationToJson(context, rule_configuration_array);
    }

    // save one rule
    public void saveConfiguration(SharedPreferences sharedPreferences, Context context) {
        // 根据勾选和输入等情况，让不符合当前选择的规则参数清空
        if (this.titleMatchType.equals("包含任一文本") || this.titleMatchType.equals("包含全部文本")) {
            // Include modes drop the exclude list, exclude modes drop the include list, any
            // non-regex mode clears the regex, and "所有内容" clears both lists. For example, a title
            // mode of "包含任一文本" keeps titlesInclude and empties titlesExclude and titleRegExp.
            this.titlesExclude = new ArrayList<>();
        }
        if (this.titleMatchType.equals("不包含任一文本") || this.titleMatchType.equals("不包含全部文本")) {
            this.titlesInclude = new ArrayList<>();
        }
        if (!this.titleMatchType.equals("正则表达式")) {
            this.titleRegExp = "";
        }
        if (this.titleMatchType.equals("所有内容")) {
            this.titlesExclude = new ArrayList<>();
            this.titlesInclude = new ArrayList<>();
        }
        // Content fields follow the same clearing rules as the title fields above.
        if (this.contentMatchType.equals("包含任一文本") || this.contentMatchType.equals("包含全部文本")) {
            this.contentsExclude = new ArrayList<>();
        }
        if (this.contentMatchType.equals("不包含任一文本") || this.contentMatchType.equals("不包含全部文本")) {
            this.contentsInclude = new ArrayList<>();
        }
        if (!this.contentMatchType.equals("正则表达式")) {
            this.contentRegExp = "";
        }
        if (this.contentMatchType.equals("所有内容")) {
            this.contentsExclude = new ArrayList<>();
            this.contentsInclude = new ArrayList<>();
        }
        // Each action mode keeps only its own inputs: the regex for "正则替换", the script for
        // "JavaScript" (other modes get the default template back), and the match words for
        // "普通替换".
        if (!this.actionMode.equals("正则替换")) {
            this.actionRegExp = "";
        }
        if (!this.actionMode.equals("JavaScript")) {
            this.actionJavaScript = RuleConfiguration.initJavaScriptContent();
        }
        if (!this.actionMode.equals("普通替换")) {
            this.actionMatchWord = new ArrayList<>();
        }
        if (this.appMatchType.equals("所有APP")) {
            // With "所有APP" the package list is not used, so it is emptied.
            this.appPackages = new ArrayList<>();
        }
        if (this.actionMode.equals("JavaScript")) {
            // Only the JavaScript mode clears the replacement word; every other mode keeps it.
            this.actionReplaceWord = "";
        }
        // 更新现有数据
        ArrayList<RuleConfiguration> rule_configuration_array = getRuleConfigurations(sharedPreferences);
        // Rebuilds the set without the entry whose id matches, then adds this rule's JSON, so
        // saving an existing id replaces that entry and a new id appends one.
        ArraySet<String> filter_rule = new ArraySet<>();
        for (RuleConfiguration filter_configuration : rule_configuration_array) {
            if (!filter_configuration.getId().equals(this.id)) {
                filter_rule.add(filter_configuration.toJson());
            }
        }
        filter_rule.add(this.toJson());
        sharedPreferences.edit().putStringSet("filter_rules", filter_rule).apply();
        // Re-reading works because apply has already changed the in-memory preferences; the file
        // therefore gets the id-sorted list including this rule.
        DataFileUtil.saveRuleConfigurationToJson(context, getRuleConfigurations(sharedPreferences));
    }

    // save list of rule configuration
    public static void saveAll(Context mContext, SharedPreferences sharedPreferences,
                               ArrayList<RuleConfiguration> ruleConfigurations, boolean getFromServer) {
        // A set of JSON strings: two rules with identical JSON collapse into one entry.
        ArraySet<String> filter_rule = new ArraySet<>();
        for (RuleConfiguration filter_configuration : ruleConfigurations) {
            filter_rule.add(filter_configuration.toJson());
        }
        int nextIdBase = 0;
        // The highest id, at least 0, sets the next counter value. Ids 2, 7 and 3 give a next id
        // of 8, and an empty list gives 1.
        for (RuleConfiguration filter_configuration : ruleConfigurations) {
            if (nextIdBase < filter_configuration.getId()) {
                nextIdBase = filter_configuration.getId();
            }
        }
        // Server rules go only to "online_rules" and leave the local counter, "filter_rules" and
        // the file untouched.
        if (getFromServer) {
            sharedPreferences.edit().putStringSet("online_rules", filter_rule).apply();
        } else {
            sharedPreferences.edit().putInt("next_rule_id", nextIdBase + 1).apply();
            sharedPreferences.edit().putStringSet("filter_rules", filter_rule).apply();
            DataFileUtil.saveRuleConfigurationToJson(mContext, getRuleConfigurations(sharedPreferences));
        }

    }

    public String toJson() {
        // Serialises the public fields, including isActivate and the lists, as the stored form of
        // the rule.
        return new Gson().toJson(this);
    }


    public static ArrayList<RuleConfiguration> getRuleConfigurations(SharedPreferences sharedPreferences) {
        Gson gson = new Gson();
        ArrayList<RuleConfiguration> result = new ArrayList<>();
        // A missing key yields an empty set and thus an empty list.
        for (String ruleString : sharedPreferences.getStringSet("filter_rules", new ArraySet<>())) {
            result.add(gson.fromJson(ruleString, RuleConfiguration.class));
        }
        // Stored sets have no order, so sorting by id gives callers and the file a fixed order.
        result.sort((o1, o2) -> o1.getId() - o2.getId());
        return result;
    }

    public static ArrayList<RuleConfiguration> parseStringToList(String datajson) {
        Gson gson = new Gson();

        // Expects a JSON array of rule objects; the two Log.e calls only trace the first rule and
        // the count.
        RuleConfiguration[] ruleConfigurations = gson.fromJson(datajson, RuleConfiguration[].class);
        ArrayList<RuleConfiguration> result = new ArrayList<>();
        if (ruleConfigurations.length > 0) {
            Log.e("!!!", "parseStringToList: " + ruleConfigurations[0].toJson());
        }
        Collections.addAll(result, ruleConfigurations);

        Log.e("!!!", "parseStringToList: 结果长度：" + result.size());
        return result;
    }

    /**
     * Same as getRuleConfigurations, but reads the rules saved from the server under
     * "online_rules".
     */
    public static ArrayList<RuleConfiguration> getOnlineRuleConfigurations(SharedPreferences sharedPreferences) {
        Gson gson = new Gson();
        ArrayList<RuleConfiguration> result = new ArrayList<>();
        for (String ruleString : sharedPreferences.getStringSet("online_rules", new ArraySet<>())) {
            result.add(gson.fromJson(ruleString, RuleConfiguration.class));
        }
        result.sort((o1, o2) -> o1.getId() - o2.getId());
        return result;
    }

    public boolean isActivate() {
        return isActivate;
    }

    public void setActivate(boolean activate) {
        isActivate = activate;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public String getAppMatchType() {
        return appMatchType;
    }

    public void setAppMatchType(String appMatchType) {
        this.appMatchType = appMatchType;
    }

    public String getTitleMatchType() {
        return titleMatchType;
    }

    public void setTitleMatchType(String titleMatchType) {
        this.titleMatchType = titleMatchType;
    }

    public String getContentMatchType() {
        return contentMatchType;
    }

    public void setContentMatchType(String contentMatchType) {
        this.contentMatchType = contentMatchType;
    }

    public ArrayList<String> getAppPackages() {
        return appPackages;
    }

    public void setAppPackages(ArrayList<String> appPackages) {
        this.appPackages = appPackages;
    }

    public ArrayList<String> getTitlesInclude() {
        return titlesInclude;
    }

    public void setTitlesInclude(ArrayList<String> titlesInclude) {
        this.titlesInclude = titlesInclude;
    }

    public ArrayList<String> getTitlesExclude() {
        return titlesExclude;
    }

    public void setTitlesExclude(ArrayList<String> titlesExclude) {
        this.titlesExclude = titlesExclude;
    }

    public ArrayList<String> getContentsInclude() {
        return contentsInclude;
    }

    public void setContentsInclude(ArrayList<String> contentsInclude) {
        this.contentsInclude = contentsInclude;
    }

    public ArrayList<String> getContentsExclude() {
        return contentsExclude;
    }

    public void setContentsExclude(ArrayList<String> contentsExclude) {
        this.contentsExclude = contentsExclude;
    }

    public String getTitleRegExp() {
        return titleRegExp;
    }

    public void setTitleRegExp(String titleRegExp) {
        this.titleRegExp = titleRegExp;
    }

    public String getContentRegExp() {
        return contentRegExp;
    }

    public void setContentRegExp(String contentRegExp) {
        this.contentRegExp = contentRegExp;
    }

    public String getScreenStatus() {
        return screenStatus;
    }

    public void setScreenStatus(String screenStatus) {
        this.screenStatus = screenStatus;
    }

    public String getActionMode() {
        return actionMode;
    }

    public void setActionMode(String actionMode) {
        this.actionMode = actionMode;
    }

    public String getActionRegExp() {
        // Turns each pair of backslash characters into one on read, so a stored a\\d comes back as
        // a\d; the field itself is left unchanged.
        return actionRegExp.replace("\\\\", "\\");
    }

    public void setActionRegExp(String actionRegExp) {
        this.actionRegExp = actionRegExp;
    }

    public String getActionReplaceWord() {
        // Returns an empty string when the field is null.
        return actionReplaceWord == null ? "" : actionReplaceWord;
    }

    public void setActionReplaceWord(String actionReplaceWord) {
        this.actionReplaceWord = actionReplaceWord;
    }

    public String getActionJavaScript() {
        return actionJavaScript;
    }

    public void setActionJavaScript(String actionJavaScript) {
        this.actionJavaScript = actionJavaScript;
    }

    /**
     * Returns a JavaScript template made only of a block comment, written as a text block. It
     * tells the user that appName, title and content are preset variables to edit in place without
     * a return, and that setting both title and content to "" stops the announcement.
     */
    public static String initJavaScriptContent() {
        // 定义JavaScript初始内容
        String javaScriptContent = """
                /** 说明：变量appName,title,content分别代表app名称，通知标题，通知内容
                 * 请直接修改这三个预设变量，不需要进行return。
                 * 将title,content同时设置为空字符串"" 后将不进行播报
                 * 例如：appName="这是APP名称："+appName; title="这是标题："+title; content="这是通知内容："+content;
                 */""";

        // 返回包含JavaScript初始内容的字符串
        return javaScriptContent;
    }
}
