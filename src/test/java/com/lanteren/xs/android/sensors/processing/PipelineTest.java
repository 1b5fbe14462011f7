/*
 * Wires a pipeline by hand, without PipelineManager, from five nodes. They are a pass-through
 * source, a NormFilter, a LoggerNode named norm, a GREATER_THAN 4 ThresholdFilter and a
 * PipelineStateChangedListenerNode that collects booleans. setUp stores a study with server id 42
 * and proband simple id 7, clears the unisens_42_7 folder under the external files dir and starts
 * SamplingKoin with the helper. tearDown stops SamplingKoin before closing the helper. The test
 * checks the booleans, the threshold's channel description, the norm logged in norm.csv and a
 * start line in Pipeline.csv.
 */
package com.lanteren.xs.android.sensors.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.database.model.Study;
import com.lanteren.xs.android.core.sampling.SamplingKoin;
import com.lanteren.xs.android.sensors.processing.configuration.CompareFilterConfiguration;
import com.lanteren.xs.android.sensors.processing.nodes.LoggerNode;
import com.lanteren.xs.android.sensors.processing.nodes.Node;
import com.lanteren.xs.android.sensors.processing.nodes.PipelineStateChangedListenerNode;
import com.lanteren.xs.android.sensors.processing.nodes.filters.math.ThresholdFilter;
import com.lanteren.xs.android.sensors.processing.nodes.filters.math.vector.NormFilter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PipelineTest {
    private final Application context = ApplicationProvider.getApplicationContext();
    /**
     * The folder name joins the server id 42 and proband simple id 7 set in setUp, and the test
     * reads the logged files from here.
     */
    private final File unisensDir = new File(context.getExternalFilesDir(""), "unisens_42_7");
    private StudyDatabaseHelper helper;

    @Before
    public void setUp() {
        helper = new StudyDatabaseHelper(context);
        Study study = new Study();
        study.serverId = 42;
        study.probandSimpleId = 7;
        try {
            helper.getStudyDao().create(study);
        } catch (java.sql.SQLException e) {
            throw new RuntimeException(e);
        }
        // Clearing old files first means get(0) below reads the first line written in this run.
        deleteRecursively(unisensDir);
        SamplingKoin.start(context, helper);
    }

    @After
    public void tearDown() {
        SamplingKoin.stop();
        helper.close();
    }

    @Test
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void aVectorIsNormedLoggedAndComparedAtTheEndOfThePipeline() throws Exception {
        // Passes input through unchanged; its channel names x and y become the ||x||, ||y|| in the
        // threshold's description.
        Node<Float[], Float[]> source = new Node<Float[], Float[]>() {
            @Override
            public String[] getChannelDescription() {
                return new String[]{"x", "y"};
            }

            @Override
            protected Float[] process(Float[] input, ValueMetaInfo meta, int sourceNodeID) {
                return input;
            }
        };
        NormFilter norm = new NormFilter();
        LoggerNode logger = new LoggerNode();
        logger.dataName = "norm";
        ThresholdFilter threshold = new ThresholdFilter();
        threshold.comparator = CompareFilterConfiguration.Comparator.GREATER_THAN;
        threshold.object = "4";
        List<Boolean> results = new ArrayList<>();
        PipelineStateChangedListenerNode end = new PipelineStateChangedListenerNode(results::add);
        ((Node) source).connectOutputTo(norm);
        ((Node) norm).connectOutputTo(logger);
        ((Node) logger).connectOutputTo(threshold);
        ((Node) threshold).connectOutputTo(end);
        // Initialised after comparator and object are set; the description then reads GREATER_THAN
        // 4.0, so the object string is read as a number.
        threshold.init();

        // Only the end node is started, yet values from the source still reach it; Pipeline.csv
        // reports node -1 of pipeline 1 as started.
        end.start(1);
        // The norm of (3, 4) is 5, above 4, giving true; the norm of (1, 1) is about 1.414, giving
        // false.
        source.receive(new Float[]{3f, 4f}, new ValueMetaInfo(), 0);
        source.receive(new Float[]{1f, 1f}, new ValueMetaInfo(), 0);

        assertEquals(List.of(true, false), results);
        assertEquals("||x||, ||y|| GREATER_THAN 4.0", threshold.getChannelDescription()[0]);
        List<String> logged = Files.readAllLines(new File(unisensDir, "norm.csv").toPath());
        // Lines are split on ';', and field 1 holds the logged value, 5.0 for the first vector.
        assertEquals("5.0", logged.get(0).split(";")[1]);
        assertTrue(Files.readAllLines(new File(unisensDir, "Pipeline.csv").toPath()).get(0).contains("Node -1 of pipeline 1 started."));
    }

    /**
     * Depth-first, so children are deleted before their folder; listFiles returns null for a plain
     * file or a missing path, which ends the recursion.
     */
    private static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        file.delete();
    }
}
