package com.lanteren.xs.android.core.sampling;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.lanteren.xs.android.core.bluetooth.util.AlgorithmContainer;
import com.lanteren.xs.android.core.informedconsent.fragments.FlowNodeData;
import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.database.model.DBFlowNode;
import com.lanteren.xs.android.core.database.model.FlowNodeConnection;
import com.lanteren.xs.android.core.database.model.FlowNodeProperty;
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm;
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable;
import com.lanteren.xs.android.core.utils.JavaKotlinxJsonUtil;
import com.lanteren.xs.android.core.utils.ObjectCreator;
import com.lanteren.thirdparty.ThirdPartyInitialData;
import com.lanteren.xs.android.stdlib.sampling.helper.ThirdPartyDescription;
import com.lanteren.xs.triggeralgorithm.annotation.ParticipantDefinedParameter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * Builds the study's flow from the study database: each node by its class name through ObjectCreator (its
 * properties set on the fields of those names), its context, database helper and id; then the connections; then
 * init() on every node. A node whose class can't be made is left out, and so are its connections.
 */
public class FlowManager {

    private final Context context;
    private final StudyDatabaseHelper dbHelper;
    private final Map<Integer, FlowNode> flowNodes = new LinkedHashMap<>();

    public FlowManager(Context context, StudyDatabaseHelper dbHelper) {
        this.context = context;
        this.dbHelper = dbHelper;
    }

    public Map<Integer, FlowNode> createFlow() throws SQLException {
        flowNodes.clear();
        for (DBFlowNode dbFlowNode : dbHelper.getFlowNodeDao().queryForAll()) {
            FlowNode node = ObjectCreator.Create(context, dbFlowNode.getType(), getProperties(dbFlowNode.getId()));
            if (node != null) {
                node.setContext(context);
                node.dbHelper = dbHelper;
                node.setID(dbFlowNode.getId());
                flowNodes.put(dbFlowNode.getId(), node);
            }
        }
        for (FlowNodeConnection connection : dbHelper.getFlowNodeConnectionDao().queryForAll()) {
            FlowNode from = flowNodes.get(connection.getFrom());
            FlowNode to = flowNodes.get(connection.getTo());
            if (from != null && to != null) {
                from.connectOutputTo(to);
            } else {
                Timber.log(Log.WARN, "Connection %d -> %d skipped: node missing", connection.getFrom(), connection.getTo());
            }
        }
        for (FlowNode node : flowNodes.values()) {
            node.init();
        }
        return flowNodes;
    }

    /**
     * Starts the flow: the study's algorithms report to its nodes, and every root node sees its (absent) source turn
     * true.
     */
    public void startFlow() {
        KoinJavaComponent.<AlgorithmContainer>get(AlgorithmContainer.class).setFlowNodes(flowNodes);
        for (FlowNode node : flowNodes.values()) {
            if (node.isRoot()) {
                node.onSourceStateChanged(null, true, null);
            }
        }
    }

    /**
     * Stops the flow: the algorithms let go of its nodes, every root node sees its source turn false, then every node
     * is destroyed.
     */
    public void stopFlow() {
        KoinJavaComponent.<AlgorithmContainer>get(AlgorithmContainer.class).removeFlowNodes();
        for (FlowNode node : flowNodes.values()) {
            if (node.isRoot()) {
                node.onSourceStateChanged(null, false);
            }
        }
        for (FlowNode node : flowNodes.values()) {
            node.destroy();
        }
        flowNodes.clear();
    }

    public FlowNode getFlowNode(int id) {
        return flowNodes.get(id);
    }

    public Collection<FlowNode> getFlowNodes() {
        return flowNodes.values();
    }

    /**
     * Stores the Android permissions that the study's nodes declare in their FlowNodeAnnotation as the preference
     * "permissions", separated by ';', for the informed consent and the permission check; the nodes whose
     * permissions need the accessibility service go to KEY_ACCESSIBILITY_FEATURES (a JSON list of FlowNodeData).
     */
    private static final List<String> ACCESSIBILITY_PERMISSIONS =
            Arrays.asList("com.lanteren.xs.android.permission.LOCK_OTHER_APPS", "android.permission.GET_TASKS");

    public void parsePermissions() throws SQLException {
        Set<String> permissions = new LinkedHashSet<>();
        Set<FlowNodeData> accessibilityFeatures = new LinkedHashSet<>();
        for (DBFlowNode dbFlowNode : dbHelper.getFlowNodeDao().queryForAll()) {
            try {
                FlowNodeAnnotation annotation = context.getClassLoader().loadClass(dbFlowNode.getType()).getAnnotation(FlowNodeAnnotation.class);
                if (annotation != null) {
                    for (String permission : annotation.androidPermissions()) {
                        permissions.add(permission);
                        if (ACCESSIBILITY_PERMISSIONS.contains(permission)) {
                            accessibilityFeatures.add(new FlowNodeData(annotation.name()));
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
                Timber.log(Log.ERROR, e, "Flow node class %s not found", dbFlowNode.getType());
            }
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putString("permissions", String.join(";", permissions))
                .putString("KEY_ACCESSIBILITY_FEATURES", new Gson().toJson(accessibilityFeatures)).commit();
    }

    /**
     * Adds to each algorithm of the study a variable for every participant-defined parameter its class declares
     * (ParticipantDefinedParameter) that the study file did not give, with the parameter's default value.
     */
    public void parseAlgorithmsToDB() throws SQLException {
        for (Algorithm algorithm : dbHelper.getAlgorithmDao().queryForAll()) {
            Set<String> stored = new LinkedHashSet<>();
            for (AlgorithmVariable variable : algorithm.getAlgorithmVariables()) {
                stored.add(variable.getVariableName());
            }
            try {
                for (Field field : context.getClassLoader().loadClass(algorithm.getClassName()).getDeclaredFields()) {
                    ParticipantDefinedParameter parameter = field.getAnnotation(ParticipantDefinedParameter.class);
                    String name = parameter == null ? null : parameter.name().isEmpty() ? field.getName() : parameter.name();
                    if (name != null && stored.add(name)) {
                        dbHelper.getAlgorithmVariablesDao().create(new AlgorithmVariable(name, parameter.description(),
                                parameter.defaultValue(), parameter.type(), null, algorithm));
                    }
                }
            } catch (ClassNotFoundException e) {
                Timber.log(Log.ERROR, e, "Algorithm class %s not found", algorithm.getClassName());
            }
        }
    }

    /**
     * Stores the third-party apps that the study's nodes describe (ThirdPartyDescription) as the preference
     * KEY_THIRD_PARTY_APP_FEATURES, and those of them that are not installed as KEY_THIRD_PARTY_APPS_ERROR, both
     * as JSON lists for the informed consent. A node describes its app through a ThirdPartyDescription field.
     */
    public void parseThirdPartyAppNodes() throws SQLException {
        List<ThirdPartyDescription<? extends ThirdPartyInitialData>> apps = new ArrayList<>();
        List<ThirdPartyDescription<? extends ThirdPartyInitialData>> missing = new ArrayList<>();
        for (DBFlowNode dbFlowNode : dbHelper.getFlowNodeDao().queryForAll()) {
            try {
                for (Field field : context.getClassLoader().loadClass(dbFlowNode.getType()).getFields()) {
                    if (ThirdPartyDescription.class.isAssignableFrom(field.getType()) && Modifier.isStatic(field.getModifiers())) {
                        ThirdPartyDescription<? extends ThirdPartyInitialData> app = (ThirdPartyDescription<? extends ThirdPartyInitialData>) field.get(null);
                        apps.add(app);
                        if (context.getPackageManager().getLaunchIntentForPackage(app.getThirdPartyPackageName()) == null) {
                            missing.add(app);
                        }
                    }
                }
            } catch (ClassNotFoundException | IllegalAccessException e) {
                Timber.log(Log.ERROR, e, "Flow node class %s not read", dbFlowNode.getType());
            }
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("KEY_THIRD_PARTY_APP_FEATURES", JavaKotlinxJsonUtil.INSTANCE.encodeThirdPartyApps(apps))
                .putString("KEY_THIRD_PARTY_APPS_ERROR", JavaKotlinxJsonUtil.INSTANCE.encodeThirdPartyApps(missing))
                .commit();
    }

    private HashMap<String, String> getProperties(int flowNodeId) throws SQLException {
        HashMap<String, String> properties = new HashMap<>();
        List<FlowNodeProperty> rows = dbHelper.getFlowNodePropertyDao().queryForEq(FlowNodeProperty.FLOW_NODE_ID, flowNodeId);
        for (FlowNodeProperty property : rows) {
            properties.put(property.getName(), property.getValue());
        }
        return properties;
    }
}
