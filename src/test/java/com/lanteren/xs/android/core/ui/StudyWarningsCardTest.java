/*
 * Builds the warnings section by hand in a Robolectric activity. It is a MaterialExpandableView
 * with a status header and a StudyWarningsAdapter over two warnings, of which only the DND one is
 * stored in the database. When collapsed, the header must show the count and there are no rows. A
 * click on the expandable layout inflates one row per warning, with the delete control visible for
 * DND and invisible for Bluetooth. Deleting DND calls the change callback once and marks the
 * stored warning hidden, and a second click collapses the list.
 */
package com.lanteren.xs.android.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.StudyWarning;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.core.ui.expandableview.MaterialExpandableView;
import com.lanteren.xs.android.core.ui.expandableview.adapter.StudyWarningsAdapter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The warnings section, set up as Cards.getWarningsCard does: it shows the warnings when expanded and hides one for good. */
@RunWith(RobolectricTestRunner.class)
public class StudyWarningsCardTest {

    @After
    public void stopKoin() {
        // The database and study scope modules are unloaded and Koin is stopped, so no global
        // context is left for the next test.
        KoinJavaComponent.getKoin().unloadModules(java.util.Arrays.asList(
                DependencyInjectionKt.getDatabaseScopeModule(), DependencyInjectionKt.getStudyScopeModule()));
        GlobalContext.INSTANCE.stopKoin();
    }

    @Test
    public void aHideableWarningIsShownWhenExpandedAndHiddenInTheDatabase() throws Exception {
        StudyWarning dnd = new StudyWarning(StudyWarning.WarningType.DND);
        StudyWarning bluetooth = new StudyWarning(StudyWarning.WarningType.BLUETOOTH_DEACTIVATED);
        // Only dnd is persisted, which gives it the id that queryForId uses after the delete
        // click; bluetooth lives only in the list.
        lanterenXS.getInstance().getDbHelper().getWarningDao().create(dnd);
        List<StudyWarning> warnings = new ArrayList<>(List.of(dnd, bluetooth));
        // A one-element array lets the lambda count calls, since a Java lambda can capture only
        // effectively final locals.
        int[] changes = {0};

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MaterialExpandableView<StudyWarningsAdapter, Object, StudyWarning> view = new MaterialExpandableView<>(activity);
        view.setContent(R.layout.status_textview);
        // The header text is rebuilt from getItemCount, so with two warnings it reads "2
        // warnings".
        view.setUpdateContentFunction((content, o) -> ((TextView) content).setText(view.getItemCount() + " warnings"));
        StudyWarningsAdapter adapter = new StudyWarningsAdapter(() -> changes[0]++);
        adapter.setLayoutRes(R.layout.collecting_warning_layout);
        view.setAdapter(adapter);
        view.setElementList(warnings);
        activity.setContentView(view);

        ViewGroup items = view.findViewById(R.id.elementContainer);
        // While collapsed the element container is empty; rows appear only after the expand click.
        assertEquals(0, items.getChildCount());
        TextView header = (TextView) ((ViewGroup) view.findViewById(R.id.headerContent)).getChildAt(0);
        assertEquals("2 warnings", header.getText().toString());
        view.findViewById(R.id.expandableLayout).performClick();
        // The container's single child holds the rows, one per warning, in list order.
        ViewGroup rows = (ViewGroup) items.getChildAt(0);
        assertEquals(2, rows.getChildCount());
        View dndRow = rows.getChildAt(0);
        assertEquals(dnd.getName(activity), ((TextView) dndRow.findViewById(R.id.studyWarningName)).getText().toString());
        assertEquals(View.VISIBLE, dndRow.findViewById(R.id.studyWarningDelete).getVisibility());
        assertEquals(View.INVISIBLE, rows.getChildAt(1).findViewById(R.id.studyWarningDelete).getVisibility());

        dndRow.findViewById(R.id.studyWarningDelete).performClick();
        assertEquals(1, changes[0]);
        // The warning is read back from the database, so this checks the stored isHidden flag, not
        // the in-memory object.
        assertTrue(lanterenXS.getInstance().getDbHelper().getWarningDao().queryForId(dnd.id).isHidden);

        view.findViewById(R.id.expandableLayout).performClick();
        // The second click collapses the view and the rows are removed again.
        assertEquals(0, items.getChildCount());
    }
}
