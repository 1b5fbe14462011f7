package org.raltalor.collect.android.logic;

import org.javarosa.core.model.FormIndex;
import org.javarosa.core.model.data.IAnswerData;
import org.javarosa.form.api.FormEntryCaption;
import org.javarosa.form.api.FormEntryPrompt;

/**
 * One running form: where the user stands in it, its answers and its instance.
 */
public interface IFormController {

    boolean isBeginOfForm();

    boolean isEndOfForm();

    /**
     * The prompts of the current screen: one for a question, all questions of a field-list group.
     */
    FormEntryPrompt[] getQuestionPrompts();

    /**
     * The groups enclosing the current index, outermost first.
     */
    FormEntryCaption[] getGroupsForCurrentIndex();

    FormIndex getFormIndex();

    int getEvent();

    int getEvent(FormIndex index);

    /**
     * Steps to the next event that is relevant; questions inside a field-list are stepped over
     * when stepOverGroup is set.
     */
    int stepToNextEvent(boolean stepOverGroup);

    int stepToPreviousEvent();

    boolean indexIsInFieldList();

    /**
     * Stores the answer after checking the question's required flag and constraint.
     *
     * @return a FormEntryController ANSWER_* status
     */
    int answerQuestion(FormIndex index, IAnswerData data);

    /**
     * Stores the answer without any check.
     */
    void saveAnswer(FormIndex index, IAnswerData data);

    FormEntryPrompt getQuestionPrompt(FormIndex index);

    String[] getLanguages();

    String getLanguage();

    void setLanguage(String language);

    boolean containsVisibilityRules();

    /**
     * The number of screens a walk through the form shows.
     */
    int getFormLength();

    /**
     * Checks every question of the form; the index of the first that fails is current afterwards.
     *
     * @return FormEntryController.ANSWER_OK or the status of the first failing question
     */
    int validateAnswers(boolean markCompleted);

    /**
     * The instance as XForm XML.
     */
    byte[] getFilledInFormXml() throws java.io.IOException;

    String getFormId();

    String getFormTitle();
}
