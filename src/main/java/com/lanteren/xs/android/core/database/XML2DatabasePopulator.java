/*
 * Parses a study XML file with the DOM parser and checks that its root is <study>. Then, inside
 * one ORMLite transaction, it empties the definition tables and writes new rows from the file's
 * sections. Populate does the parsing and owns the transaction. populate walks the sections in a
 * fixed order through StudyDatabaseHelper's DAOs, and the static helpers read attributes and
 * direct child elements. Many missing numeric attributes fall back to defaults. Malformed numbers,
 * UUIDs or enum names throw and roll back the whole load.
 */
package com.lanteren.xs.android.core.database;

import android.content.Context;

import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.table.TableUtils;
import com.lanteren.xs.android.core.database.model.DBFlowNode;
import com.lanteren.xs.android.core.database.model.DBVariable;
import com.lanteren.xs.android.core.database.model.FlowNodeConnection;
import com.lanteren.xs.android.core.database.model.FlowNodeProperty;
import com.lanteren.xs.android.core.database.model.Form;
import com.lanteren.xs.android.core.database.model.FormProperty;
import com.lanteren.xs.android.core.database.model.InformedConsent;
import com.lanteren.xs.android.core.database.model.Lib;
import com.lanteren.xs.android.core.database.model.StaticLocation;
import com.lanteren.xs.android.core.database.model.Study;
import com.lanteren.xs.android.core.database.model.algorithm.Algorithm;
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmSensor;
import com.lanteren.xs.android.core.database.model.algorithm.AlgorithmVariable;
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;
import com.lanteren.xs.android.core.database.model.gamification.GamificationLevel;
import com.lanteren.xs.android.core.database.model.gamification.GamificationStreak;
import com.lanteren.xs.triggeralgorithm.annotation.ParameterValueType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Loads a study file (CurrentStudy.xml, as the server sends it; the format is in the README under
 * "Study file") into the study database. The study's definitions (study with its settings, libraries,
 * forms, flow, variables, algorithms, consent texts, gamification levels and streaks) replace the ones stored
 * before; what the app gathered while running (warnings, coupled sensors, scores, labelled places)
 * is kept. Everything happens in one transaction: a file that fails to load changes nothing.
 */
public class XML2DatabasePopulator {

    /**
     * These are the tables a load replaces. The five TABLES entries left out (StaticLocation,
     * StudyWarning, LanterenSensor, AlgorithmSensor, GamificationScoreEntry) keep their rows.
     * DBVariable is cleared, so variable values gathered while the study ran restart from the
     * file, and SamplingDay restarts from 0 when the file lacks it.
     */
    private static final Class<?>[] STUDY_DEFINITION_TABLES = {
            Study.class, Lib.class, Form.class, FormProperty.class, DBFlowNode.class, FlowNodeProperty.class,
            FlowNodeConnection.class, DBVariable.class, InformedConsent.class, Algorithm.class,
            AlgorithmVariable.class, GamificationLevel.class, GamificationStreak.class
    };

    public void Populate(Context context, String xmlPath, StudyDatabaseHelper dbHelper) throws Exception {
        // Parsing and the root check come before the transaction, so an unreadable or wrong file
        // throws without touching the database.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(xmlPath));
        Element root = document.getDocumentElement();
        if (!"study".equals(root.getTagName())) {
            throw new IllegalArgumentException("Not a study file: the root element is <" + root.getTagName() + ">");
        }
        // Clearing and inserting share one transaction, so an exception from any create or parse
        // inside populate rolls the cleared tables back to their previous rows.
        TransactionManager.callInTransaction(dbHelper.getConnectionSource(), () -> {
            for (Class<?> table : STUDY_DEFINITION_TABLES) {
                TableUtils.clearTable(dbHelper.getConnectionSource(), table);
            }
            populate(root, dbHelper);
            return null;
        });
    }

    private void populate(Element root, StudyDatabaseHelper dbHelper) throws Exception {
        Study study = new Study();
        study.id = intAttribute(root, "id", 1);
        study.name = root.getAttribute("name");
        study.version = intAttribute(root, "version", 0);
        study.serverId = intAttribute(root, "serverId", 0);
        study.probandSimpleId = intAttribute(root, "probandSimpleId", 0);
        // Config properties become one JSON object of strings; for example, a property with name a
        // and value 1 gives {"a":"1"}. A repeated name keeps the later value.
        HashMap<String, String> config = new HashMap<>();
        for (Element property : children(root, "config", "property")) {
            config.put(property.getAttribute("name"), property.getAttribute("value"));
        }
        study.config = new Gson().toJson(config);
        dbHelper.getStudyDao().create(study);

        for (Element lib : children(root, "libs", "lib")) {
            dbHelper.getLibDao().create(new Lib(lib.getAttribute("name"), intAttribute(lib, "version", 0)));
        }

        // A study without consent texts still gets its consent row, which accepting the consent marks.
        Element consent = child(root, "informedConsent");
        // The id is fixed at 1 whether or not the file has the element, giving one consent row per
        // load.
        InformedConsent informedConsent = new InformedConsent();
        informedConsent.id = 1;
        if (consent != null) {
            // parseBoolean returns false for anything but "true" in any letter case, including an
            // absent attribute, which the DOM reads as an empty string. text returns null for a
            // missing child.
            informedConsent.signatureRequired = Boolean.parseBoolean(consent.getAttribute("signatureRequired"));
            informedConsent.studyHtmlValue = text(child(consent, "studyHtml"));
            informedConsent.appHtmlValue = text(child(consent, "appHtml"));
        }
        dbHelper.getInformedConsentDao().create(informedConsent);

        for (Element formElement : children(root, "forms", "form")) {
            // Each form property is stored with this form's id, so the form row is created first
            // and its properties refer to it by that number.
            Form form = new Form(intAttribute(formElement, "id", 0));
            dbHelper.getFormDao().create(form);
            for (Element property : elements(formElement, "property")) {
                dbHelper.getFormPropertyDao().create(new FormProperty(form.id, property.getAttribute("name"), property.getAttribute("value")));
            }
        }

        for (Element variable : children(root, "variables", "variable")) {
            // name is unique in DBVariable, so a variable listed twice makes create throw and the
            // whole load is rolled back.
            dbHelper.getVariableDao().create(new DBVariable(variable.getAttribute("name"), variable.getAttribute("value")));
        }
        // The control screen shows the sampling day, so every study has it.
        if (dbHelper.getVariableDao().queryForEq("name", "SamplingDay").isEmpty()) {
            dbHelper.getVariableDao().create(new DBVariable("SamplingDay", "0"));
        }

        Element flow = child(root, "flow");
        if (flow != null) {
            for (Element node : elements(flow, "node")) {
                // id is DBFlowNode's primary key, so two nodes with the same id, or both without
                // one (both 0), make create throw. Properties and connections refer to nodes by
                // this number.
                int id = intAttribute(node, "id", 0);
                dbHelper.getFlowNodeDao().create(new DBFlowNode(id, node.getAttribute("type")));
                for (Element property : elements(node, "property")) {
                    dbHelper.getFlowNodePropertyDao().create(new FlowNodeProperty(id, property.getAttribute("name"), property.getAttribute("value")));
                }
            }
            for (Element connection : elements(flow, "connection")) {
                dbHelper.getFlowNodeConnectionDao().create(new FlowNodeConnection(intAttribute(connection, "from", 0), intAttribute(connection, "to", 0)));
            }
        }

        for (Element algorithmElement : children(root, "algorithms", "algorithm")) {
            List<UUID> characteristics = new ArrayList<>();
            for (Element characteristic : elements(algorithmElement, "characteristic")) {
                // UUID.fromString throws on an absent or malformed uuid, which aborts the load and
                // rolls it back.
                characteristics.add(UUID.fromString(characteristic.getAttribute("uuid")));
            }
            Algorithm algorithm = new Algorithm(intAttribute(algorithmElement, "flowNodeId", 0),
                    algorithmElement.getAttribute("class"), algorithmElement.getAttribute("displayName"), characteristics);
            dbHelper.getAlgorithmDao().create(algorithm);
            for (Element variable : elements(algorithmElement, "variable")) {
                String type = variable.getAttribute("type");
                String charUUID = variable.getAttribute("charUUID");
                // value is null only when the attribute is absent, so an empty value attribute
                // stays an empty string. An absent type means STRING, and an unknown type name
                // makes valueOf throw. An absent charUUID gives null.
                dbHelper.getAlgorithmVariablesDao().create(new AlgorithmVariable(variable.getAttribute("name"),
                        variable.getAttribute("description"), variable.hasAttribute("value") ? variable.getAttribute("value") : null,
                        type.isEmpty() ? ParameterValueType.STRING : ParameterValueType.valueOf(type),
                        charUUID.isEmpty() ? null : UUID.fromString(charUUID), algorithm));
            }
            for (Element sensorElement : elements(algorithmElement, "sensor")) {
                // Sensors are matched by MAC across loads, since their table is not cleared. A
                // stored sensor is reused as it is, without taking the file's name, and only an
                // unknown MAC gets a new row.
                Dao<LanterenSensor, Integer> sensorDao = dbHelper.getLanterenSensorDao();
                List<LanterenSensor> stored = sensorDao.queryForEq("sensorMac", sensorElement.getAttribute("mac"));
                LanterenSensor sensor;
                if (stored.isEmpty()) {
                    sensor = new LanterenSensor(sensorElement.getAttribute("name"), sensorElement.getAttribute("mac"), true, true);
                    sensorDao.create(sensor);
                } else {
                    sensor = stored.get(0);
                }
                Dao<AlgorithmSensor, Integer> algorithmSensorDao = dbHelper.getAlgorithmSensorDao();
                // The link table is kept too, so a link for this algorithm's flow node id and this
                // sensor is added only when none exists. Loading the same file twice leaves one
                // link.
                if (algorithmSensorDao.queryBuilder().where().eq(AlgorithmSensor.ALGORITHM_ID, algorithm.getFlowNodeId())
                        .and().eq(AlgorithmSensor.SENSOR_ID, sensor.getId()).countOf() == 0) {
                    algorithmSensorDao.create(new AlgorithmSensor(algorithm, sensor));
                }
            }
        }

        for (Element location : children(root, "staticLocations", "location")) {
            // Places the participant labelled are kept; a study place of the same name is not added again.
            if (dbHelper.getStaticLocationDao().queryForEq("name", location.getAttribute("name")).isEmpty()) {
                // latitude, longitude and radius have no default; a missing or non-numeric value
                // throws NumberFormatException and rolls back the load.
                dbHelper.getStaticLocationDao().create(new StaticLocation(location.getAttribute("name"),
                        Double.parseDouble(location.getAttribute("latitude")), Double.parseDouble(location.getAttribute("longitude")),
                        Float.parseFloat(location.getAttribute("radius"))));
            }
        }

        Element gamification = child(root, "gamification");
        if (gamification != null) {
            for (Element level : elements(gamification, "level")) {
                // Level limits stay null when absent, instead of taking a default as intAttribute
                // values do.
                dbHelper.getGamificationLevelDao().create(new GamificationLevel(level.getAttribute("name"),
                        integerAttribute(level, "lowerLevelLimit"), integerAttribute(level, "upperLevelLimit")));
            }
            for (Element streak : elements(gamification, "streak")) {
                // minimumCount defaults to 0, but multiplier must be present and numeric or the
                // load rolls back.
                dbHelper.getGamificationStreakDao().create(new GamificationStreak(streak.getAttribute("name"),
                        intAttribute(streak, "minimumCount", 0), Float.parseFloat(streak.getAttribute("multiplier"))));
            }
        }
    }

    private static int intAttribute(Element element, String name, int defaultValue) {
        // Trims before parsing, so " 5 " gives 5. A present but empty or non-numeric attribute
        // throws instead of using the default.
        return element.hasAttribute(name) ? Integer.parseInt(element.getAttribute(name).trim()) : defaultValue;
    }

    private static Integer integerAttribute(Element element, String name) {
        // Parses like intAttribute, but an absent attribute gives null, so callers can tell a
        // missing value from 0.
        return element.hasAttribute(name) ? Integer.valueOf(element.getAttribute(name).trim()) : null;
    }

    private static String text(Element element) {
        // A null element passes through as null, so an absent child element gives null rather than
        // an empty string.
        return element == null ? null : element.getTextContent().trim();
    }

    /** The first child element of that name, or null. */
    private static Element child(Element parent, String name) {
        List<Element> found = elements(parent, name);
        return found.isEmpty() ? null : found.get(0);
    }

    /** The child elements of that name, in document order. */
    private static List<Element> elements(Element parent, String name) {
        // Only direct children are matched, unlike getElementsByTagName, which searches all
        // descendants. Text and comment nodes are skipped.
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node instanceof Element && name.equals(((Element) node).getTagName())) {
                found.add((Element) node);
            }
        }
        return found;
    }

    /** The elements named item inside the root's first element named list; none when it is absent. */
    private static List<Element> children(Element root, String list, String item) {
        // A missing list element gives an empty list, so a study without that section creates no
        // rows for it.
        Element listElement = child(root, list);
        return listElement == null ? new ArrayList<>() : elements(listElement, item);
    }
}
