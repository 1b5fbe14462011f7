package com.lanteren.xs.android.annotations.Parser;

import com.github.javaparser.ParseException;
import com.github.javaparser.a.a.f;
import com.github.javaparser.a.a.r;
import com.github.javaparser.a.a.s;
import com.github.javaparser.a.c.a_2;
import com.github.javaparser.a.c.ab;
import com.github.javaparser.a.c.x;
import com.github.javaparser.a.c_2;
import com.lanteren.xs.android.annotations.Parser.Sampling.FlowNodePropertyXML;
import com.lanteren.xs.android.annotations.Parser.Sampling.FlowNodeXML;
import com.lanteren.xs.android.annotations.Parser.Sampling.FlowNodesXML;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatPropertyXML;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatXML;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatsXML;
import com.lanteren.xs.android.annotations.Parser.Sampling.LibXML;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public class Java2XML {

    /**
     * Both paths are relative to the working directory, so the tool must be started from the
     * matching folder.
     */
    public static final String MAIN_PATH = "../lanterenXSAndroidAppCore/src/main/java/com/lanteren/xs/android/stdlib";
    public static final String FULL_FEATURE_PATH = "../lanterenXSAndroidAppCore/src/fullfeature/java/com/lanteren/xs/android/stdlib";
    private static LibXML libXML = new LibXML();


    public static void main(String[] args) throws Exception {
        // The containers must exist before scanning, because parse appends to them through the
        // static libXML.
        libXML.flowNodes = new FlowNodesXML();
        libXML.itemFormats = new ItemFormatsXML();
        libXML.flowNodes.flowNode = new LinkedList<FlowNodeXML>();
        libXML.itemFormats.itemFormat = new LinkedList<ItemFormatXML>();
        // args[0] is the library name and args[1] the version; the version must parse as an
        // integer, and missing arguments fail before any scanning.
        libXML.version = Integer.valueOf(args[1]);
        libXML.name = args[0];
        File[] dirs = new File[]{new File(MAIN_PATH), new File(FULL_FEATURE_PATH)};
        // Both source trees are scanned into the same lists, so entries from the second follow
        // those from the first.
        for (File dir : dirs) {
            listFilesForFolder(dir);
        }
        // Library.java was already scanned above; this second pass only reads its
        // LibraryAnnotation.
        File libraryFile = new File(MAIN_PATH + "/Library.java");
        try {
            com.github.javaparser.a.a_2 parse = com.github.javaparser.e.a(libraryFile);
            List<r> types = parse.d();
            for (r typeDeclaration : types) {
                if (typeDeclaration instanceof f) {
                    List<a_2> annos = typeDeclaration.a();
                    for (a_2 anno : annos) {
                        if (anno.a().toString().equals("LibraryAnnotation") && anno.getClass().equals(ab.class)) {
                            List<x> getters = ((ab) anno).b();
                            // When the annotation has several members, the last one wins; each
                            // must parse as an integer.
                            for (x getter : getters) {
                                libXML.minAppVersion = Integer.parseInt(getter.b().toString().replace("\"", ""));
                            }
                        }
                    }
                }
            }

        } catch (ParseException | IOException e) {
            e.printStackTrace();
        }
        try {
            JAXBContext jaxbContext = JAXBContext.newInstance(LibXML.class);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            File file = new File("../build/lib/lib.xml");
            // Creates build/lib if needed; createNewFile returns false without error when the file
            // already exists.
            file.getParentFile().mkdirs();
            file.createNewFile();
            jaxbMarshaller.marshal(libXML, file);
        } catch (JAXBException e) {
            e.printStackTrace();
        }
    }

    private static void listFilesForFolder(final File folder) throws Exception {
        // listFiles returns null for a missing directory, which makes this loop throw. Every
        // regular file is parsed, whatever its extension.
        for (final File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                listFilesForFolder(fileEntry);
            } else {
                inspectJavaFile(fileEntry);
            }
        }
    }

    public static void inspectJavaFile(File f) throws Exception {
        // Prints the path first so the file that causes a parse failure can be identified, since
        // exceptions propagate out of main.
        System.err.println(f.getPath());
        FileInputStream in = new FileInputStream(f);
        com.github.javaparser.a.a_2 cu;
        // The stream is closed even when parsing throws.
        try {
            cu = com.github.javaparser.e.a(in);
        } finally {
            in.close();
        }
        parse(cu);
    }

    /**
     * Collects the item formats and flow nodes declared by annotated classes of the compilation unit.
     */
    private static void parse(com.github.javaparser.a.a_2 cu) {
        List<r> types = cu.d();
        for (r typeDeclaration : types) {
            if (typeDeclaration instanceof f) {
                List<a_2> annos = typeDeclaration.a();
                for (a_2 anno : annos) {
                    // Annotations are matched by their exact text; any other annotation on the
                    // type is ignored.
                    switch (anno.a().toString()) {
                        case "ItemFormatAnnotation":
                            libXML.itemFormats.itemFormat.add(findItemFormat(typeDeclaration, cu, anno));
                            break;
                        case "FlowNodeAnnotation":
                            libXML.flowNodes.flowNode.add(findFlowNodes(typeDeclaration, cu, anno));
                            break;
                    }
                }
            }
        }
    }

    private static ItemFormatXML findItemFormat(r typeDeclaration, com.github.javaparser.a.a_2 cu, a_2 anno) {
        if (anno.getClass().equals(ab.class)) {
            ItemFormatXML itemFormatXML = new ItemFormatXML();

            List<x> getters = ((ab) anno).b();
            for (x getter : getters) {
                // Removes every double quote in the value, including ones inside the text, not
                // only the enclosing pair.
                String value = getter.b().toString().replace("\"", "");
                // Name and type are set inside the member loop, so they stay unset when the
                // annotation has no members.
                itemFormatXML.name = typeDeclaration.u();
                itemFormatXML.type = cu.c().b().toString()
                        + "." + typeDeclaration.u();

                switch (getter.a()) {
                    case "name":
                        itemFormatXML.label = value;
                        break;
                    case "category":
                        itemFormatXML.category = value;
                        break;
                    case "weight":
                        // A non-numeric weight throws NumberFormatException and aborts the whole
                        // run.
                        itemFormatXML.weight = Integer.parseInt(value);
                        break;
                    case "description":
                        itemFormatXML.description = value;
                        break;
                    case "helpUrl":
                        itemFormatXML.helpUrl = value;
                        break;
                    case "control":
                        itemFormatXML.control = value;
                        break;
                    case "datatype":
                        itemFormatXML.datatype = value;
                        break;
                    case "appearance":
                        itemFormatXML.appearance = value;
                        break;
                    case "visibility":
                        // Drops the first six characters of the value. A value shorter than six
                        // characters throws StringIndexOutOfBoundsException, and one of exactly
                        // six leaves an empty visibility, which the check below rejects.
                        itemFormatXML.visibility = value.substring(6);
                        break;
                    case "mediatype":
                        itemFormatXML.mediatype = value;
                        break;
                    case "readonly":
                        itemFormatXML.readonly = value;
                        break;
                    case "ios":
                        itemFormatXML.ios = value;
                        break;
                    case "android":
                        itemFormatXML.android = value;
                        break;
                    case "web":
                        itemFormatXML.web = value;
                        break;
                }
            }
            // A weight of 0 counts as missing, the same as an empty string.
            if (itemFormatXML.name.equals("") ||itemFormatXML.category.equals("") || itemFormatXML.weight.equals(0) || itemFormatXML.visibility.equals("")
                    || itemFormatXML.label.equals("") || itemFormatXML.type.equals("")) {
                throw new IllegalArgumentException("Itemformat: " + typeDeclaration.u() + " is not well defined. Name, weight, category, visibility, label or type is missing!");
            } else {
                itemFormatXML.properties = new LinkedList<>();
                List<com.github.javaparser.a.a.e> childItems = typeDeclaration.s();
                if (childItems != null) {
                    for (com.github.javaparser.a.a.e field : childItems) {
                        if (field.a() != null)
                            for (a_2 annotation : field.a()) {
                                // Any ab annotation on a field except VisibleForTesting is read as
                                // a property, whereas flow nodes only accept
                                // FlowNodePropertyAnnotation.
                                if (annotation.getClass().equals(ab.class) && !annotation.a().j().equals("VisibleForTesting")) {
                                    ItemFormatPropertyXML itemFormatProperty = parseProperty(field, (ab) annotation);
                                    if (itemFormatProperty.name.equals("") || itemFormatProperty.visibility.equals("") || itemFormatProperty.label.equals("") || itemFormatProperty.type.equals("")) {
                                        throw new IllegalArgumentException("FlowNode: " + typeDeclaration.u() + " is not well defined. Property name, weight, visibility, label or type is missing!");
                                    } else {
                                        itemFormatXML.properties.add(itemFormatProperty);
                                    }
                                }

                            }
                    }
                }
                // Properties found by the visitor over the whole compilation unit are appended
                // after the ones declared on this type's fields.
                InheritanceVisitor visitor = new InheritanceVisitor();
                cu.a(visitor, null);
                itemFormatXML.properties.addAll(visitor.getProperties());
                return itemFormatXML;
            }
        }
        // Reached when the annotation is not an ab instance.
        return null;
    }

    public static ItemFormatPropertyXML parseProperty(com.github.javaparser.a.a.e field, ab annotation) {
        ItemFormatPropertyXML property = new ItemFormatPropertyXML();
        List<x> getters = annotation.b();
        for (x getter : getters) {
            // Name and type are taken again for every annotation member, giving the same result
            // each time; with no members they stay unset.
            for (c_2 p3 : field.m()) {
                if (p3 instanceof s) {
                    property.name = ((s) p3).a().b();
                }
                if (p3 instanceof com.github.javaparser.a.f.c_2) {
                    property.type = p3.toString();
                }
            }
            String value = getter.b().toString().replace("\"", "");
            switch (getter.a()) {
                case "name":
                    property.label = value;
                    break;
                case "description":
                    property.description = value;
                    break;
                case "helpUrl":
                    property.helpUrl = value;
                    break;
                case "visibility":
                    property.visibility = value.substring(6);
                    break;
                case "validation":
                    // Every double quote was stripped above, so each remaining backslash becomes a
                    // double quote here; for example a\b turns into a"b.
                    property.validation = value.replace("\\", "\"");
                    break;
                case "defaultValue":
                    property.defaultValue = value;
                    break;
                case "view":
                    property.view = value;
                    break;
                case "ios":
                    property.ios = value;
                    break;
                case "android":
                    property.android = value;
                    break;
                case "web":
                    property.web = value;
                    break;
            }
        }
        return property;
    }

    private static FlowNodeXML findFlowNodes(r typeDeclaration, com.github.javaparser.a.a_2 cu, a_2 anno) {
        if (anno.getClass().equals(ab.class)) {
            FlowNodeXML flowNodeXML = new FlowNodeXML();
            List<x> getters = ((ab) anno).b();
            for (x getter : getters) {
                String value = getter.b().toString().replace("\"", "");
                // Derives the package name from the text of the package declaration, for example
                // "package com.x.y;" becomes "package com.x.y", then " com.x.y", then "com.x.y".
                // This relies on the text starting with the seven characters "package".
                String pkg = cu.c().toString().replace(";", "").substring(7).trim();
                flowNodeXML.name = typeDeclaration.u();
                flowNodeXML.flowNodeType = getFlowNodeType(cu);
                flowNodeXML.type = pkg + "." + typeDeclaration.u();

                switch (getter.a()) {
                    case "name":
                        flowNodeXML.label = value;
                        break;
                    case "category":
                        flowNodeXML.category = value;
                        break;
                    case "description":
                        flowNodeXML.description = value;
                        break;
                    case "helpUrl":
                        flowNodeXML.helpUrl = value;
                        break;
                    case "weight":
                        // A non-numeric weight throws NumberFormatException and aborts the whole
                        // run.
                        flowNodeXML.weight = Integer.parseInt(value);
                        break;
                    case "visibility":
                        flowNodeXML.visibility = value.substring(6);
                        break;
                }
            }
            // Only name and visibility are required for flow nodes; label, category, weight and
            // flowNodeType may stay unset.
            if (flowNodeXML.name.equals("") || flowNodeXML.visibility.equals("")) {
                throw new IllegalArgumentException("FlowNode: " + typeDeclaration.u() + " is not well defined. Name, weight, category, visibility, label, type or flowNodeType is missing!");
            } else {
                flowNodeXML.properties = new LinkedList<FlowNodePropertyXML>();
                List<com.github.javaparser.a.a.e> childItems = typeDeclaration.s();
                if (childItems != null) {
                    for (com.github.javaparser.a.a.e field : childItems) {
                        if (field.a() != null)
                            for (a_2 annotation : field.a()) {
                                if (annotation.getClass().equals(ab.class) && annotation.a().a().equals("FlowNodePropertyAnnotation")) {
                                    FlowNodePropertyXML flowNodeProperty = new FlowNodePropertyXML();
                                    List<x> childGetters = ((ab) annotation).b();
                                    for (x getter : childGetters) {
                                        for (c_2 p3 : field.m()) {
                                            if (p3 instanceof s) {
                                                flowNodeProperty.name = ((s) p3).a().b();
                                            }
                                            if (p3 instanceof com.github.javaparser.a.f.c_2) {
                                                flowNodeProperty.type = p3.toString();
                                            }
                                        }
                                        String value = getter.b().toString().replace("\"", "");
                                        switch (getter.a()) {
                                            case "name":
                                                flowNodeProperty.label = value;
                                                break;
                                            case "description":
                                                flowNodeProperty.description = value;
                                                break;
                                            case "helpUrl":
                                                flowNodeProperty.helpUrl = value;
                                                break;
                                            case "visibility":
                                                flowNodeProperty.visibility = value.substring(6);
                                                break;
                                            case "validation":
                                                flowNodeProperty.validation = value.replace("\\", "\"");
                                                break;
                                            case "defaultValue":
                                                flowNodeProperty.defaultValue = value;
                                                break;
                                            case "view":
                                                flowNodeProperty.view = value;
                                                break;
                                        }
                                    }
                                    // Each property needs a name, visibility, label and type,
                                    // otherwise the whole flow node is rejected.
                                    if (flowNodeProperty.name.equals("") || flowNodeProperty.visibility.equals("") || flowNodeProperty.label.equals("") || flowNodeProperty.type.equals("")) {
                                        throw new IllegalArgumentException("FlowNode: " + typeDeclaration.u() + " is not well defined. Property name, weight, visibility, label or type is missing!");
                                    } else {
                                        flowNodeXML.properties.add(flowNodeProperty);
                                    }
                                }

                            }
                    }
                }

                return flowNodeXML;
            }
        }
        return null;
    }

    private static String getFlowNodeType(com.github.javaparser.a.a_2 cu) {
        // The flow node type comes only from the last package segment, for example a package
        // ending in "triggers" gives "Trigger". Any other segment gives an empty string, which is
        // not rejected.
        String fragments[] = cu.c().b().j().split(Pattern.quote("."));
        String pkg = fragments[fragments.length - 1];
        switch (pkg) {
            case "triggers":
                return "Trigger";
            case "holders":
                return "Holder";
            case "conditions":
                return "Condition";
            case "actions":
                return "Action";
            case "logactions":
                return "LogAction";
            case "logconditions":
                return "LogCondition";
        }
        return "";
    }


}
