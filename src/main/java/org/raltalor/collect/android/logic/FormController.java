/*
 * Wraps javarosa's FormEntryController so the form is navigated screen by screen rather than event
 * by event. isScreen decides where a screen starts: at a relevant question outside any field-list
 * group, or at a relevant field-list group. screenStart maps an index inside a field-list back to
 * its group. isBeginOfForm, isEndOfForm, getQuestionPrompts and getFormLength look around with the
 * model's incrementIndex and decrementIndex, which compute indices without moving the current one.
 * stepToNextEvent and validateAnswers move it with jumpToIndex.
 */
package org.raltalor.collect.android.logic;

import org.javarosa.core.model.FormDef;
import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.GroupDef;
import org.javarosa.core.model.IFormElement;
import org.javarosa.core.model.ValidateOutcome;
import org.javarosa.core.model.condition.Condition;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.core.model.instance.TreeElement;
import org.javarosa.form.api.FormEntryCaption;
import org.javarosa.form.api.FormEntryController;
import org.javarosa.form.api.FormEntryModel;
import org.javarosa.form.api.FormEntryPrompt;
import org.javarosa.model.xform.XFormSerializingVisitor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * IFormController over javarosa's FormEntryController. A screen is one question, or one group
 * with appearance "field-list" holding all its relevant questions.
 */
public class FormController implements IFormController {

    private static final String FIELD_LIST = "field-list";

    private final FormEntryController mFormEntryController;

    public FormController(FormEntryController formEntryController) {
        mFormEntryController = formEntryController;
    }

    private FormEntryModel model() {
        return mFormEntryController.getModel();
    }

    public FormDef getFormDef() {
        return model().getForm();
    }

    @Override
    public boolean isBeginOfForm() {
        FormEntryModel model = model();
        // the first screen of the form has nothing shown before it
        FormIndex previous = model.decrementIndex(screenStart(model.getFormIndex()));
        // Example: an irrelevant Q1 is followed by field-list group G holding Q2 and Q3. Standing
        // on Q3, the walk starts from G, steps back to Q1, which is not a screen, then leaves the
        // form, so the result is true.
        while (previous.isInForm()) {
            if (isScreen(previous)) {
                return false;
            }
            previous = model.decrementIndex(previous);
        }
        return true;
    }

    @Override
    public boolean isEndOfForm() {
        FormEntryModel model = model();
        FormIndex index = model.getFormIndex();
        if (index.isEndOfFormIndex()) {
            return true;
        }
        // the last screen of the form has nothing shown after it
        FormIndex screen = screenStart(index);
        // Stepping with descend false from a field-list group jumps past all its children, so the
        // walk resumes after the current screen; a group that is not a field-list is entered.
        FormIndex next = model.incrementIndex(screen, !isFieldListGroup(screen));
        while (next.isInForm() && !isScreen(next)) {
            next = model.incrementIndex(next, !isFieldListGroup(next));
        }
        // True when the walk leaves the form before meeting another screen, for example when only
        // irrelevant questions remain.
        return !next.isInForm();
    }

    /**
     * The index at which the screen holding the given index starts.
     */
    private FormIndex screenStart(FormIndex index) {
        // Indices outside the form, field-list groups themselves and indices outside any
        // field-list already start their own screen.
        if (!index.isInForm() || isFieldListGroup(index) || !indexIsInFieldList(index)) {
            return index;
        }
        FormIndex group = index;
        // Walks back in form order; the first field-list group met that contains the index is the
        // innermost one, and the walk stops at the start of the form if none is met.
        do {
            group = model().decrementIndex(group);
        } while (group.isInForm() && !(isFieldListGroup(group) && FormIndex.isSubElement(group, index)));
        return group;
    }

    private boolean isFieldListGroup(FormIndex index) {
        return index.isInForm() && model().getEvent(index) == FormEntryController.EVENT_GROUP
                && isFieldList(getFormDef().getChild(index));
    }

    /**
     * True where a screen starts: a relevant question outside a field-list, or a relevant
     * field-list group.
     */
    private boolean isScreen(FormIndex index) {
        FormEntryModel model = model();
        // Irrelevant elements start no screen.
        if (!model.isIndexRelevant(index)) {
            return false;
        }
        int event = model.getEvent(index);
        if (event == FormEntryController.EVENT_QUESTION) {
            return !indexIsInFieldList(index);
        }
        return isFieldListGroup(index);
    }

    private static boolean isFieldList(IFormElement element) {
        // The comparison ignores case, so an appearance of Field-List counts; an element that is
        // not a GroupDef never does.
        return element instanceof GroupDef && FIELD_LIST.equalsIgnoreCase(((GroupDef) element).getAppearanceAttr());
    }

    @Override
    public FormEntryPrompt[] getQuestionPrompts() {
        FormEntryModel model = model();
        FormIndex index = model.getFormIndex();
        // At a question the single prompt is returned even when the question sits inside a
        // field-list group.
        if (model.getEvent() == FormEntryController.EVENT_QUESTION) {
            return new FormEntryPrompt[]{model.getQuestionPrompt()};
        }
        List<FormEntryPrompt> prompts = new ArrayList<>();
        if (model.getEvent() == FormEntryController.EVENT_GROUP) {
            // Descends into nested groups too, so questions of inner groups are collected and
            // irrelevant ones are left out; any event other than a question or group gives an
            // empty array.
            FormIndex child = model.incrementIndex(index, true);
            while (child.isInForm() && FormIndex.isSubElement(index, child)) {
                if (model.getEvent(child) == FormEntryController.EVENT_QUESTION && model.isIndexRelevant(child)) {
                    prompts.add(model.getQuestionPrompt(child));
                }
                child = model.incrementIndex(child, true);
            }
        }
        return prompts.toArray(new FormEntryPrompt[0]);
    }

    @Override
    public FormEntryCaption[] getGroupsForCurrentIndex() {
        FormEntryCaption[] captions = model().getCaptionHierarchy();
        int event = model().getEvent();
        // Example: captions G1, G2, Q become G1, G2; at a group event the group keeps its own
        // caption, and an empty hierarchy is returned as it is.
        if (captions.length > 0 && (event == FormEntryController.EVENT_QUESTION
                || event == FormEntryController.EVENT_PROMPT_NEW_REPEAT)) {
            // the last caption is the question itself
            return Arrays.copyOf(captions, captions.length - 1);
        }
        return captions;
    }

    @Override
    public FormIndex getFormIndex() {
        return model().getFormIndex();
    }

    @Override
    public int getEvent() {
        return model().getEvent();
    }

    @Override
    public int getEvent(FormIndex index) {
        return model().getEvent(index);
    }

    @Override
    public int stepToNextEvent(boolean stepOverGroup) {
        // indexIsInFieldList is true for a field-list group itself or for any group inside one, so
        // such a group is stepped over as a whole.
        if (stepOverGroup && getEvent() == FormEntryController.EVENT_GROUP && indexIsInFieldList()) {
            FormIndex group = getFormIndex();
            FormIndex next = model().incrementIndex(group, true);
            // Skips every descendant, so next ends at the first index after the group, or outside
            // the form when the group is last.
            while (next.isInForm() && FormIndex.isSubElement(group, next)) {
                next = model().incrementIndex(next, true);
            }
            mFormEntryController.jumpToIndex(next);
            // If that index is irrelevant, the controller's own step from it moves on to the next
            // relevant event; otherwise the event where the jump landed is returned.
            if (next.isInForm() && !model().isIndexRelevant(next)) {
                return mFormEntryController.stepToNextEvent();
            }
            return getEvent();
        }
        return mFormEntryController.stepToNextEvent();
    }

    @Override
    public int stepToPreviousEvent() {
        return mFormEntryController.stepToPreviousEvent();
    }

    @Override
    public boolean indexIsInFieldList() {
        return indexIsInFieldList(getFormIndex());
    }

    private boolean indexIsInFieldList(FormIndex index) {
        if (!index.isInForm()) {
            return false;
        }
        // explodeIndex gives the elements from the outermost group down to the index's own
        // element, so an index that is itself a field-list group counts.
        for (IFormElement element : getFormDef().explodeIndex(index)) {
            if (isFieldList(element)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int answerQuestion(FormIndex index, IAnswerData data) {
        return mFormEntryController.answerQuestion(index, data, true);
    }

    @Override
    public void saveAnswer(FormIndex index, IAnswerData data) {
        mFormEntryController.saveAnswer(index, data, true);
    }

    @Override
    public FormEntryPrompt getQuestionPrompt(FormIndex index) {
        return model().getQuestionPrompt(index);
    }

    @Override
    public String[] getLanguages() {
        return model().getLanguages();
    }

    @Override
    public String getLanguage() {
        return model().getLanguage();
    }

    @Override
    public void setLanguage(String language) {
        mFormEntryController.setLanguage(language);
    }

    @Override
    public boolean containsVisibilityRules() {
        return hasVisibilityRule(getFormDef().getMainInstance().getRoot());
    }

    private boolean hasVisibilityRule(TreeElement element) {
        FormDef formDef = getFormDef();
        // Depth-first over the instance tree from the root, stopping at the first element with a
        // show or hide condition; the recursion goes as deep as the tree.
        if (formDef.getConditionExpressionForTrueAction(element, Condition.ACTION_SHOW) != null
                || formDef.getConditionExpressionForTrueAction(element, Condition.ACTION_HIDE) != null) {
            return true;
        }
        for (int i = 0; i < element.getNumChildren(); i++) {
            if (hasVisibilityRule(element.getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getFormLength() {
        int length = 0;
        FormEntryModel model = model();
        FormIndex index = model.incrementIndex(FormIndex.createBeginningOfFormIndex(), true);
        while (index.isInForm()) {
            boolean fieldList = isFieldListGroup(index);
            // Relevance is not checked, so hidden questions count too. For example, Q1, field-list
            // G with Q2 and Q3, then Q4 gives 3. Groups that are not field-lists are entered but
            // not counted.
            if (fieldList || (model.getEvent(index) == FormEntryController.EVENT_QUESTION && !indexIsInFieldList(index))) {
                length++;
            }
            // Descending is turned off only at a field-list group, so its children are not counted
            // again.
            index = model.incrementIndex(index, !fieldList);
        }
        return length;
    }

    @Override
    public int validateAnswers(boolean markCompleted) {
        ValidateOutcome outcome = getFormDef().validate(markCompleted);
        // A null outcome means no question failed.
        if (outcome == null) {
            return FormEntryController.ANSWER_OK;
        }
        // Jumping makes the first failing question the current index.
        mFormEntryController.jumpToIndex(outcome.failedPrompt);
        return outcome.outcome;
    }

    @Override
    public byte[] getFilledInFormXml() throws IOException {
        return new XFormSerializingVisitor().serializeInstance(getFormDef().getInstance());
    }

    @Override
    public String getFormId() {
        // Reads the id attribute, with no namespace, on the root of the main instance.
        return getFormDef().getMainInstance().getRoot().getAttributeValue(null, "id");
    }

    @Override
    public String getFormTitle() {
        return model().getFormTitle();
    }
}
