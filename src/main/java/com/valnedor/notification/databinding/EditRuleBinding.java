/*
 * Gives typed, final access to the views of the edit_rule layout, whose root is a ScrollView. The
 * two inflate overloads inflate R.layout.edit_rule, optionally attach it to a parent, and hand the
 * root to bind. bind can also be called on its own with a view that is already inflated. It looks
 * up every named view by id in a fixed order and, only when all are found, passes them to the
 * private constructor, which stores them in the public fields. The first missing id stops the
 * lookups and becomes a NullPointerException that names the view's resource entry, so a built
 * instance never holds a null field.
 */
package com.valnedor.notification.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.chip.ChipGroup;
import com.valnedor.notification.R;

public final class EditRuleBinding implements ViewBinding {
  /**
   * Same object that bind received; getRoot returns it, and editRuleScrollView refers to it as
   * well.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Like every public field below, this is non-null whenever an instance exists, because bind
   * calls the constructor only after each lookup has succeeded. The fields are final, so they stay
   * bound to the same views for the life of the binding.
   */
  @NonNull
  public final LinearLayout actionMatchChipContainer;

  @NonNull
  public final LinearLayout appChipContainer;

  /**
   * Spinner fields hold only the widget; nothing here sets adapters or selections, so callers must
   * supply those after binding.
   */
  @NonNull
  public final Spinner appMatchType;

  @NonNull
  public final Button buttonSaveRule;

  @NonNull
  public final Button buttonSelectRuleApp;

  @NonNull
  public final Button buttonTestRule;

  @NonNull
  public final LinearLayout contentChipContainer;

  @NonNull
  public final LinearLayout contentChipContainerExclude;

  @NonNull
  public final Spinner contentMatchType;

  /**
   * Not found by id: bind fills it by casting the root view itself, so it is the same ScrollView
   * that getRoot returns.
   */
  @NonNull
  public final ScrollView editRuleScrollView;

  /**
   * Typed AutoCompleteTextView, a subclass of EditText, so the view under this id must be an
   * AutoCompleteTextView or a subclass of it; the plain EditText fields below accept either.
   */
  @NonNull
  public final AutoCompleteTextView editTextActionMatchKeyword;

  @NonNull
  public final AutoCompleteTextView editTextContent;

  @NonNull
  public final AutoCompleteTextView editTextContentExclude;

  @NonNull
  public final EditText editTextContentRegExp;

  @NonNull
  public final EditText editTextRuleActionJavascript;

  @NonNull
  public final EditText editTextRuleActionRegExp;

  @NonNull
  public final EditText editTextRuleActionReplaceWord;

  @NonNull
  public final AutoCompleteTextView editTextTitle;

  @NonNull
  public final AutoCompleteTextView editTextTitleExclude;

  @NonNull
  public final EditText editTextTitleRegExp;

  @NonNull
  public final EditText edittextRuleName;

  @NonNull
  public final ConstraintLayout layoutRuleEditor;

  @NonNull
  public final LinearLayout linearLayoutAppSelector;

  @NonNull
  public final LinearLayout linearLayoutContentMatchTypeSelector;

  @NonNull
  public final LinearLayout linearLayoutScreenStatusMatchTypeSelector;

  @NonNull
  public final LinearLayout linearLayoutTitleMatchTypeSelector;

  /**
   * ChipGroup comes from the Material components library, so the layout must use that class, or a
   * subclass of it, for this id.
   */
  @NonNull
  public final ChipGroup listActionMatchKeywordChips;

  @NonNull
  public final ChipGroup listAppChips;

  @NonNull
  public final ChipGroup listContentChips;

  @NonNull
  public final ChipGroup listContentChipsExclude;

  @NonNull
  public final LinearLayout listTestResult;

  @NonNull
  public final ChipGroup listTitleChips;

  @NonNull
  public final ChipGroup listTitleChipsExclude;

  @NonNull
  public final LinearLayout replaceActionMatchTypeSelector;

  @NonNull
  public final Spinner ruleAction;

  @NonNull
  public final LinearLayout ruleActionContainer;

  @NonNull
  public final ConstraintLayout saveDelButtonContainer;

  @NonNull
  public final Spinner screenStatusMatchType;

  @NonNull
  public final TextView textviewExcludeContents;

  @NonNull
  public final TextView textviewExcludeTitles;

  @NonNull
  public final TextView textviewIncludeContents;

  @NonNull
  public final TextView textviewIncludeTitles;

  @NonNull
  public final TextView textviewRuleAction1;

  @NonNull
  public final TextView textviewRuleAction2;

  @NonNull
  public final TextView textviewRuleNameEditTitle;

  @NonNull
  public final TextView textviewTestResultSummary;

  @NonNull
  public final LinearLayout titleChipContainer;

  @NonNull
  public final LinearLayout titleChipContainerExclude;

  @NonNull
  public final Spinner titleMatchType;

  /**
   * Private, so instances come only from bind, which has already checked every argument; the
   * constructor stores each reference without further checks. Parameters of the same type sit next
   * to each other, such as the three Buttons, so a call that swaps two of them still compiles. The
   * argument list in bind must keep this exact order.
   */
  private EditRuleBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout actionMatchChipContainer, @NonNull LinearLayout appChipContainer,
      @NonNull Spinner appMatchType, @NonNull Button buttonSaveRule,
      @NonNull Button buttonSelectRuleApp, @NonNull Button buttonTestRule,
      @NonNull LinearLayout contentChipContainer,
      @NonNull LinearLayout contentChipContainerExclude, @NonNull Spinner contentMatchType,
      @NonNull ScrollView editRuleScrollView,
      @NonNull AutoCompleteTextView editTextActionMatchKeyword,
      @NonNull AutoCompleteTextView editTextContent,
      @NonNull AutoCompleteTextView editTextContentExclude, @NonNull EditText editTextContentRegExp,
      @NonNull EditText editTextRuleActionJavascript, @NonNull EditText editTextRuleActionRegExp,
      @NonNull EditText editTextRuleActionReplaceWord,
      @NonNull AutoCompleteTextView editTextTitle,
      @NonNull AutoCompleteTextView editTextTitleExclude, @NonNull EditText editTextTitleRegExp,
      @NonNull EditText edittextRuleName, @NonNull ConstraintLayout layoutRuleEditor,
      @NonNull LinearLayout linearLayoutAppSelector,
      @NonNull LinearLayout linearLayoutContentMatchTypeSelector,
      @NonNull LinearLayout linearLayoutScreenStatusMatchTypeSelector,
      @NonNull LinearLayout linearLayoutTitleMatchTypeSelector,
      @NonNull ChipGroup listActionMatchKeywordChips, @NonNull ChipGroup listAppChips,
      @NonNull ChipGroup listContentChips, @NonNull ChipGroup listContentChipsExclude,
      @NonNull LinearLayout listTestResult, @NonNull ChipGroup listTitleChips,
      @NonNull ChipGroup listTitleChipsExclude,
      @NonNull LinearLayout replaceActionMatchTypeSelector, @NonNull Spinner ruleAction,
      @NonNull LinearLayout ruleActionContainer,
      @NonNull ConstraintLayout saveDelButtonContainer, @NonNull Spinner screenStatusMatchType,
      @NonNull TextView textviewExcludeContents, @NonNull TextView textviewExcludeTitles,
      @NonNull TextView textviewIncludeContents, @NonNull TextView textviewIncludeTitles,
      @NonNull TextView textviewRuleAction1, @NonNull TextView textviewRuleAction2,
      @NonNull TextView textviewRuleNameEditTitle, @NonNull TextView textviewTestResultSummary,
      @NonNull LinearLayout titleChipContainer,
      @NonNull LinearLayout titleChipContainerExclude, @NonNull Spinner titleMatchType) {
    // Plain assignments with no field derived from another. Adding a view means adding a field, a
    // parameter, an assignment and a lookup, each in the matching position.
    this.rootView = rootView;
    this.actionMatchChipContainer = actionMatchChipContainer;
    this.appChipContainer = appChipContainer;
    this.appMatchType = appMatchType;
    this.buttonSaveRule = buttonSaveRule;
    this.buttonSelectRuleApp = buttonSelectRuleApp;
    this.buttonTestRule = buttonTestRule;
    this.contentChipContainer = contentChipContainer;
    this.contentChipContainerExclude = contentChipContainerExclude;
    this.contentMatchType = contentMatchType;
    this.editRuleScrollView = editRuleScrollView;
    this.editTextActionMatchKeyword = editTextActionMatchKeyword;
    this.editTextContent = editTextContent;
    this.editTextContentExclude = editTextContentExclude;
    this.editTextContentRegExp = editTextContentRegExp;
    this.editTextRuleActionJavascript = editTextRuleActionJavascript;
    this.editTextRuleActionRegExp = editTextRuleActionRegExp;
    this.editTextRuleActionReplaceWord = editTextRuleActionReplaceWord;
    this.editTextTitle = editTextTitle;
    this.editTextTitleExclude = editTextTitleExclude;
    this.editTextTitleRegExp = editTextTitleRegExp;
    this.edittextRuleName = edittextRuleName;
    this.layoutRuleEditor = layoutRuleEditor;
    this.linearLayoutAppSelector = linearLayoutAppSelector;
    this.linearLayoutContentMatchTypeSelector = linearLayoutContentMatchTypeSelector;
    this.linearLayoutScreenStatusMatchTypeSelector = linearLayoutScreenStatusMatchTypeSelector;
    this.linearLayoutTitleMatchTypeSelector = linearLayoutTitleMatchTypeSelector;
    this.listActionMatchKeywordChips = listActionMatchKeywordChips;
    this.listAppChips = listAppChips;
    this.listContentChips = listContentChips;
    this.listContentChipsExclude = listContentChipsExclude;
    this.listTestResult = listTestResult;
    this.listTitleChips = listTitleChips;
    this.listTitleChipsExclude = listTitleChipsExclude;
    this.replaceActionMatchTypeSelector = replaceActionMatchTypeSelector;
    this.ruleAction = ruleAction;
    this.ruleActionContainer = ruleActionContainer;
    this.saveDelButtonContainer = saveDelButtonContainer;
    this.screenStatusMatchType = screenStatusMatchType;
    this.textviewExcludeContents = textviewExcludeContents;
    this.textviewExcludeTitles = textviewExcludeTitles;
    this.textviewIncludeContents = textviewIncludeContents;
    this.textviewIncludeTitles = textviewIncludeTitles;
    this.textviewRuleAction1 = textviewRuleAction1;
    this.textviewRuleAction2 = textviewRuleAction2;
    this.textviewRuleNameEditTitle = textviewRuleNameEditTitle;
    this.textviewTestResultSummary = textviewTestResultSummary;
    this.titleChipContainer = titleChipContainer;
    this.titleChipContainerExclude = titleChipContainerExclude;
    this.titleMatchType = titleMatchType;
  }

  /**
   * Satisfies ViewBinding with the covariant return type ScrollView, so callers get the root as a
   * ScrollView without casting.
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_ attributes get no layout parameters from a
   * container, and the root is returned detached.
   */
  @NonNull
  public static EditRuleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent only supplies layout parameters for the root during inflation; attachment
   * happens separately. Passing attachToParent as true requires a non-null parent, since addView
   * is then called on it.
   */
  @NonNull
  public static EditRuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false makes inflate return the layout's own root rather than the
    // parent, which is what bind needs. Passing true would return the parent, and the ScrollView
    // cast in bind would then apply to the wrong view.
    View root = inflater.inflate(R.layout.edit_rule, parent, false);
    if (attachToParent) {
      // Attaches after inflation, so the root is added as the parent's last child, keeping the
      // layout parameters generated from that parent.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Expects the root of an inflated edit_rule layout: the view must be a ScrollView and contain
   * every required id. findViewById checks the view itself and then its descendants, so the
   * lookups see the whole tree; with duplicate ids the first match wins. Lookups run in the order
   * written here, so when several views are missing, the one reported is the earliest in this
   * sequence.
   */
  @NonNull
  public static EditRuleBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first view that was not found.
    int id;
    // A labeled block rather than a loop: each break jumps straight to the error path below, and
    // the normal path leaves through the return inside, so code after the block runs only on
    // failure.
    missingId: {
      // Each step writes id before the lookup, so after a break id still holds the id that failed.
      // For example, if only action_match_chip_container is absent, the block ends here with id
      // set to R.id.action_match_chip_container and no later lookup runs.
      id = R.id.action_match_chip_container;
      // findViewById is generic, so the assignment casts to the declared type. A view found under
      // this id but of another class throws ClassCastException here rather than the
      // NullPointerException below.
      LinearLayout actionMatchChipContainer = rootView.findViewById(id);
      if (actionMatchChipContainer == null) {
        break missingId;
      }

      id = R.id.app_chip_container;
      LinearLayout appChipContainer = rootView.findViewById(id);
      if (appChipContainer == null) {
        break missingId;
      }

      id = R.id.app_match_type;
      Spinner appMatchType = rootView.findViewById(id);
      if (appMatchType == null) {
        break missingId;
      }

      id = R.id.button_save_rule;
      Button buttonSaveRule = rootView.findViewById(id);
      if (buttonSaveRule == null) {
        break missingId;
      }

      id = R.id.button_select_rule_app;
      Button buttonSelectRuleApp = rootView.findViewById(id);
      if (buttonSelectRuleApp == null) {
        break missingId;
      }

      id = R.id.button_test_rule;
      Button buttonTestRule = rootView.findViewById(id);
      if (buttonTestRule == null) {
        break missingId;
      }

      id = R.id.content_chip_container;
      LinearLayout contentChipContainer = rootView.findViewById(id);
      if (contentChipContainer == null) {
        break missingId;
      }

      id = R.id.content_chip_container_exclude;
      LinearLayout contentChipContainerExclude = rootView.findViewById(id);
      if (contentChipContainerExclude == null) {
        break missingId;
      }

      id = R.id.content_match_type;
      Spinner contentMatchType = rootView.findViewById(id);
      if (contentMatchType == null) {
        break missingId;
      }

      // The root is cast rather than looked up, so it needs no null check. A root that is not a
      // ScrollView throws ClassCastException here, but only after the nine lookups above have
      // passed; a root that lacks one of those views reports that view first.
      ScrollView editRuleScrollView = (ScrollView) rootView;

      id = R.id.edit_text_action_match_keyword;
      // This lookup throws ClassCastException if the layout holds a plain EditText under this id,
      // since EditText is the superclass and not an AutoCompleteTextView.
      AutoCompleteTextView editTextActionMatchKeyword = rootView.findViewById(id);
      if (editTextActionMatchKeyword == null) {
        break missingId;
      }

      id = R.id.edit_text_content;
      AutoCompleteTextView editTextContent = rootView.findViewById(id);
      if (editTextContent == null) {
        break missingId;
      }

      id = R.id.edit_text_content_exclude;
      AutoCompleteTextView editTextContentExclude = rootView.findViewById(id);
      if (editTextContentExclude == null) {
        break missingId;
      }

      id = R.id.edit_text_content_reg_exp;
      // Declared as EditText, so this id may hold an EditText or any subclass of it,
      // AutoCompleteTextView included.
      EditText editTextContentRegExp = rootView.findViewById(id);
      if (editTextContentRegExp == null) {
        break missingId;
      }

      id = R.id.edit_text_rule_action_javascript;
      EditText editTextRuleActionJavascript = rootView.findViewById(id);
      if (editTextRuleActionJavascript == null) {
        break missingId;
      }

      id = R.id.edit_text_rule_action_reg_exp;
      EditText editTextRuleActionRegExp = rootView.findViewById(id);
      if (editTextRuleActionRegExp == null) {
        break missingId;
      }

      id = R.id.edit_text_rule_action_replace_word;
      EditText editTextRuleActionReplaceWord = rootView.findViewById(id);
      if (editTextRuleActionReplaceWord == null) {
        break missingId;
      }

      id = R.id.edit_text_title;
      AutoCompleteTextView editTextTitle = rootView.findViewById(id);
      if (editTextTitle == null) {
        break missingId;
      }

      id = R.id.edit_text_title_exclude;
      AutoCompleteTextView editTextTitleExclude = rootView.findViewById(id);
      if (editTextTitleExclude == null) {
        break missingId;
      }

      id = R.id.edit_text_title_reg_exp;
      EditText editTextTitleRegExp = rootView.findViewById(id);
      if (editTextTitleRegExp == null) {
        break missingId;
      }

      id = R.id.edittext_rule_name;
      EditText edittextRuleName = rootView.findViewById(id);
      if (edittextRuleName == null) {
        break missingId;
      }

      id = R.id.layout_rule_editor;
      // Requires the androidx ConstraintLayout class, or a subclass of it, under this id.
      ConstraintLayout layoutRuleEditor = rootView.findViewById(id);
      if (layoutRuleEditor == null) {
        break missingId;
      }

      // The id is used exactly as declared in R, mixed case included. Renaming the id in the
      // layout changes R.id and breaks this line at compile time.
      id = R.id.linearLayout_app_selector;
      LinearLayout linearLayoutAppSelector = rootView.findViewById(id);
      if (linearLayoutAppSelector == null) {
        break missingId;
      }

      id = R.id.linearLayout_content_match_type_selector;
      LinearLayout linearLayoutContentMatchTypeSelector = rootView.findViewById(id);
      if (linearLayoutContentMatchTypeSelector == null) {
        break missingId;
      }

      id = R.id.linearLayout_screen_status_match_type_selector;
      LinearLayout linearLayoutScreenStatusMatchTypeSelector = rootView.findViewById(id);
      if (linearLayoutScreenStatusMatchTypeSelector == null) {
        break missingId;
      }

      id = R.id.linearLayout_title_match_type_selector;
      LinearLayout linearLayoutTitleMatchTypeSelector = rootView.findViewById(id);
      if (linearLayoutTitleMatchTypeSelector == null) {
        break missingId;
      }

      id = R.id.list_action_match_keyword_chips;
      // The first of the ChipGroup lookups; each one needs the Material ChipGroup class, or a
      // subclass of it, under its id.
      ChipGroup listActionMatchKeywordChips = rootView.findViewById(id);
      if (listActionMatchKeywordChips == null) {
        break missingId;
      }

      id = R.id.list_app_chips;
      ChipGroup listAppChips = rootView.findViewById(id);
      if (listAppChips == null) {
        break missingId;
      }

      id = R.id.list_content_chips;
      ChipGroup listContentChips = rootView.findViewById(id);
      if (listContentChips == null) {
        break missingId;
      }

      id = R.id.list_content_chips_exclude;
      ChipGroup listContentChipsExclude = rootView.findViewById(id);
      if (listContentChipsExclude == null) {
        break missingId;
      }

      id = R.id.list_test_result;
      // Typed LinearLayout, unlike the ChipGroup lookups around it, so this id must hold a
      // LinearLayout or a subclass of it.
      LinearLayout listTestResult = rootView.findViewById(id);
      if (listTestResult == null) {
        break missingId;
      }

      id = R.id.list_title_chips;
      ChipGroup listTitleChips = rootView.findViewById(id);
      if (listTitleChips == null) {
        break missingId;
      }

      id = R.id.list_title_chips_exclude;
      ChipGroup listTitleChipsExclude = rootView.findViewById(id);
      if (listTitleChipsExclude == null) {
        break missingId;
      }

      id = R.id.replace_action_match_type_selector;
      LinearLayout replaceActionMatchTypeSelector = rootView.findViewById(id);
      if (replaceActionMatchTypeSelector == null) {
        break missingId;
      }

      id = R.id.rule_action;
      Spinner ruleAction = rootView.findViewById(id);
      if (ruleAction == null) {
        break missingId;
      }

      id = R.id.rule_action_container;
      LinearLayout ruleActionContainer = rootView.findViewById(id);
      if (ruleActionContainer == null) {
        break missingId;
      }

      id = R.id.save_del_button_container;
      ConstraintLayout saveDelButtonContainer = rootView.findViewById(id);
      if (saveDelButtonContainer == null) {
        break missingId;
      }

      id = R.id.screen_status_match_type;
      Spinner screenStatusMatchType = rootView.findViewById(id);
      if (screenStatusMatchType == null) {
        break missingId;
      }

      id = R.id.textview_exclude_contents;
      TextView textviewExcludeContents = rootView.findViewById(id);
      if (textviewExcludeContents == null) {
        break missingId;
      }

      id = R.id.textview_exclude_titles;
      TextView textviewExcludeTitles = rootView.findViewById(id);
      if (textviewExcludeTitles == null) {
        break missingId;
      }

      id = R.id.textview_include_contents;
      TextView textviewIncludeContents = rootView.findViewById(id);
      if (textviewIncludeContents == null) {
        break missingId;
      }

      id = R.id.textview_include_titles;
      TextView textviewIncludeTitles = rootView.findViewById(id);
      if (textviewIncludeTitles == null) {
        break missingId;
      }

      id = R.id.textview_rule_action_1;
      TextView textviewRuleAction1 = rootView.findViewById(id);
      if (textviewRuleAction1 == null) {
        break missingId;
      }

      id = R.id.textview_rule_action_2;
      TextView textviewRuleAction2 = rootView.findViewById(id);
      if (textviewRuleAction2 == null) {
        break missingId;
      }

      id = R.id.textview_rule_name_edit_title;
      TextView textviewRuleNameEditTitle = rootView.findViewById(id);
      if (textviewRuleNameEditTitle == null) {
        break missingId;
      }

      id = R.id.textview_test_result_summary;
      TextView textviewTestResultSummary = rootView.findViewById(id);
      if (textviewTestResultSummary == null) {
        break missingId;
      }

      id = R.id.title_chip_container;
      LinearLayout titleChipContainer = rootView.findViewById(id);
      if (titleChipContainer == null) {
        break missingId;
      }

      id = R.id.title_chip_container_exclude;
      LinearLayout titleChipContainerExclude = rootView.findViewById(id);
      if (titleChipContainerExclude == null) {
        break missingId;
      }

      id = R.id.title_match_type;
      // Last lookup; getting past it means every required view exists and has a compatible type,
      // since a wrong type would already have thrown.
      Spinner titleMatchType = rootView.findViewById(id);
      if (titleMatchType == null) {
        break missingId;
      }

      // Casts rootView again instead of reusing editRuleScrollView. Both refer to the same object,
      // so getRoot() == editRuleScrollView holds for every instance. The arguments follow the
      // constructor's parameter order, which is checked only by type.
      return new EditRuleBinding((ScrollView) rootView, actionMatchChipContainer,
          appChipContainer, appMatchType, buttonSaveRule, buttonSelectRuleApp, buttonTestRule,
          contentChipContainer, contentChipContainerExclude, contentMatchType, editRuleScrollView,
          editTextActionMatchKeyword, editTextContent, editTextContentExclude, editTextContentRegExp,
          editTextRuleActionJavascript, editTextRuleActionRegExp, editTextRuleActionReplaceWord,
          editTextTitle, editTextTitleExclude, editTextTitleRegExp, edittextRuleName,
          layoutRuleEditor, linearLayoutAppSelector, linearLayoutContentMatchTypeSelector,
          linearLayoutScreenStatusMatchTypeSelector, linearLayoutTitleMatchTypeSelector,
          listActionMatchKeywordChips, listAppChips, listContentChips, listContentChipsExclude,
          listTestResult, listTitleChips, listTitleChipsExclude, replaceActionMatchTypeSelector,
          ruleAction, ruleActionContainer, saveDelButtonContainer, screenStatusMatchType,
          textviewExcludeContents, textviewExcludeTitles, textviewIncludeContents,
          textviewIncludeTitles, textviewRuleAction1, textviewRuleAction2, textviewRuleNameEditTitle,
          textviewTestResultSummary, titleChipContainer, titleChipContainerExclude, titleMatchType);
    }
    // Converts the numeric id into its resource name in package:type/entry form, so the message
    // names the view. For example, a missing spinner yields
    // "com.valnedor.notification:id/title_match_type". The local variable shares its name with the
    // block label; Java keeps labels and variables in separate namespaces, so this compiles.
    String missingId = rootView.getResources().getResourceName(id);
    // Reached only through a break from the block above, so this exception always reports a
    // missing view, never a view of the wrong type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
