/*
 * Builds an XML description of a library by parsing the Java sources of two stdlib source trees
 * with JavaParser and marshalling the result with JAXB. main sets up the shared static LibXML and
 * walks both directories recursively. Each .java file goes to inspectJavaFile, which parses it and
 * hands the compilation unit to parse. parse routes classes carrying ItemFormatAnnotation or
 * FlowNodeAnnotation to findItemFormat or findFlowNodes, and their results are appended to the
 * shared lists. main then reads the minimum app version from Library.java and writes everything to
 * build/lib/lib.xml.
 */
package com.lanteren.xs.android.annotations.Parser;

import com.github.javaparser.ParseException;
import com.github.javaparser.JavaParser;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.expr.AnnotationExpr;
import com.github.javaparser.ast.expr.MemberValuePair;
import com.github.javaparser.ast.expr.NormalAnnotationExpr;
import com.github.javaparser.ast.type.Type;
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
     * Both source roots are relative paths, so they resolve against the working directory the tool
     * is started from, not against this class's location.
     */
    public static final String MAIN_PATH = "../lanterenXSAndroidAppCore/src/main/java/com/lanteren/xs/android/stdlib";
    public static final String FULL_FEATURE_PATH = "../lanterenXSAndroidAppCore/src/fullfeature/java/com/lanteren/xs/android/stdlib";
    /**
     * Shared accumulator that every collector method appends to and main finally marshals; because
     * it is static, the results of all scanned files end up in one document.
     */
    private static LibXML libXML = new LibXML();


    public static void main(String[] args) throws Exception {
        // The containers and their lists must exist before any file is scanned, because parse adds
        // to these lists directly.
        libXML.flowNodes = new FlowNodesXML();
        libXML.itemFormats = new ItemFormatsXML();
        libXML.flowNodes.flowNode = new LinkedList<FlowNodeXML>();
        libXML.itemFormats.itemFormat = new LinkedList<ItemFormatXML>();
        // Expects the library name in args[0] and a numeric version in args[1]; a non-numeric
        // version throws NumberFormatException before any scanning starts.
        libXML.version = Integer.valueOf(args[1]);
        libXML.name = args[0];
        // The main tree is scanned before the full-feature tree, so its entries come first in each
        // list.
        File[] dirs = new File[]{new File(MAIN_PATH), new File(FULL_FEATURE_PATH)};
        for (File dir : dirs) {
            listFilesForFolder(dir);
        }
        // Library.java is read separately, after the scan, only to fill minAppVersion; a parse or
        // IO failure here is printed and the XML is still written.
        File libraryFile = new File(MAIN_PATH + "/Library.java");
        try {
            CompilationUnit parse = JavaParser.parse(libraryFile);
            List<TypeDeclaration> types = parse.getTypes();
            for (TypeDeclaration typeDeclaration : types) {
                if (typeDeclaration instanceof ClassOrInterfaceDeclaration) {
                    List<AnnotationExpr> annos = typeDeclaration.getAnnotations();
                    for (AnnotationExpr anno : annos) {
                        // Only the normal form with name=value pairs is read, because only
                        // NormalAnnotationExpr exposes pairs.
                        if (anno.getName().toString().equals("LibraryAnnotation") && anno.getClass().equals(NormalAnnotationExpr.class)) {
                            List<MemberValuePair> getters = ((NormalAnnotationExpr) anno).getPairs();
                            for (MemberValuePair getter : getters) {
                                // Every pair is parsed as the version regardless of its name, so
                                // with several pairs the last one wins; the quotes are stripped
                                // first, so a value written as "12" gives 12.
                                libXML.minAppVersion = Integer.parseInt(getter.getValue().toString().replace("\"", ""));
                            }
                        }
                    }
                }
            }

        } catch (ParseException | IOException e) {
            e.printStackTrace();
        }
        try {
            // The context is built from LibXML alone; JAXB reaches the nested list element classes
            // through its fields.
            JAXBContext jaxbContext = JAXBContext.newInstance(LibXML.class);
            Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
            jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

            File file = new File("../build/lib/lib.xml");
            // Creates the build/lib directory if needed; marshal then writes the formatted XML to
            // the file.
            file.getParentFile().mkdirs();
            file.createNewFile();
            jaxbMarshaller.marshal(libXML, file);
        } catch (JAXBException e) {
            e.printStackTrace();
        }
    }

    private static void listFilesForFolder(final File folder) throws Exception {
        // listFiles returns null for a missing directory, which makes this loop throw. Every
        // .java file is parsed.
        for (final File fileEntry : folder.listFiles()) {
            if (fileEntry.isDirectory()) {
                listFilesForFolder(fileEntry);
            } else if (fileEntry.getName().endsWith(".java")) {
                // JavaParser reads Java only; Kotlin sources are skipped.
                inspectJavaFile(fileEntry);
            }
        }
    }

    /**
     * Prints each path to stderr before parsing, so the last path shown points at the file being
     * parsed when an exception aborts the run.
     */
    public static void inspectJavaFile(File f) throws Exception {
        System.err.println(f.getPath());
        // The stream is closed in the finally block even when parsing throws; the finished
        // CompilationUnit no longer needs it.
        FileInputStream in = new FileInputStream(f);
        CompilationUnit cu;
        try {
            cu = JavaParser.parse(in);
        } finally {
            in.close();
        }
        parse(cu);
    }

    /**
     * Collects the item formats and flow nodes declared by annotated classes of the compilation unit.
     */
    private static void parse(CompilationUnit cu) {
        List<TypeDeclaration> types = cu.getTypes();
        for (TypeDeclaration typeDeclaration : types) {
            if (typeDeclaration instanceof ClassOrInterfaceDeclaration) {
                List<AnnotationExpr> annos = typeDeclaration.getAnnotations();
                for (AnnotationExpr anno : annos) {
                    // Matches the annotation name as written in the source; a class carrying both
                    // annotations is added to both lists.
                    switch (anno.getName().toString()) {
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

    /**
     * Builds one item-format entry from the class annotation's pairs, validates the required
     * values, then collects properties from annotated fields and from InheritanceVisitor. Returns
     * null when the annotation has no pairs syntax.
     */
    private static ItemFormatXML findItemFormat(TypeDeclaration typeDeclaration, CompilationUnit cu, AnnotationExpr anno) {
        if (anno.getClass().equals(NormalAnnotationExpr.class)) {
            ItemFormatXML itemFormatXML = new ItemFormatXML();

            List<MemberValuePair> getters = ((NormalAnnotationExpr) anno).getPairs();
            for (MemberValuePair getter : getters) {
                // Removes every double-quote character from the value's source text, so the
                // literal "Text" becomes Text.
                String value = getter.getValue().toString().replace("\"", "");
                // name and type are assigned inside the pair loop, so they are only filled when
                // the annotation has at least one pair; type is the package plus the simple class
                // name, e.g. com.x.y.Foo.
                itemFormatXML.name = typeDeclaration.getName();
                itemFormatXML.type = cu.getPackage().getName().toString()
                        + "." + typeDeclaration.getName();

                switch (getter.getName()) {
                    case "name":
                        itemFormatXML.label = value;
                        break;
                    case "category":
                        itemFormatXML.category = value;
                        break;
                    case "weight":
                        // weight must be an integer literal; anything else throws
                        // NumberFormatException.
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
                        // Keeps the text after the first six characters of the value, e.g.
                        // abcdefGHI gives GHI; a value shorter than six characters throws
                        // StringIndexOutOfBoundsException.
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
            // Any missing required value stops the whole run with an IllegalArgumentException
            // naming the class, so one incomplete class prevents lib.xml from being written.
            if (itemFormatXML.name.equals("") ||itemFormatXML.category.equals("") || itemFormatXML.weight.equals(0) || itemFormatXML.visibility.equals("")
                    || itemFormatXML.label.equals("") || itemFormatXML.type.equals("")) {
                throw new IllegalArgumentException("Itemformat: " + typeDeclaration.getName() + " is not well defined. Name, weight, category, visibility, label or type is missing!");
            } else {
                // Field-derived properties come first, in declaration order, followed by whatever
                // the visitor returns.
                itemFormatXML.properties = new LinkedList<>();
                List<BodyDeclaration> childItems = typeDeclaration.getMembers();
                if (childItems != null) {
                    for (BodyDeclaration field : childItems) {
                        if (field.getAnnotations() != null)
                            for (AnnotationExpr annotation : field.getAnnotations()) {
                                // Any NormalAnnotationExpr on a field except VisibleForTesting is read as
                                // a property, whereas flow nodes only accept
                                // FlowNodePropertyAnnotation.
                                if (annotation.getClass().equals(NormalAnnotationExpr.class) && !annotation.getName().toStringWithoutComments().equals("VisibleForTesting")) {
                                    // A property missing its name, visibility, label or type
                                    // aborts the run just like an incomplete item format.
                                    ItemFormatPropertyXML itemFormatProperty = parseProperty(field, (NormalAnnotationExpr) annotation);
                                    if (itemFormatProperty.name.equals("") || itemFormatProperty.visibility.equals("") || itemFormatProperty.label.equals("") || itemFormatProperty.type.equals("")) {
                                        throw new IllegalArgumentException("FlowNode: " + typeDeclaration.getName() + " is not well defined. Property name, weight, visibility, label or type is missing!");
                                    } else {
                                        itemFormatXML.properties.add(itemFormatProperty);
                                    }
                                }

                            }
                    }
                }
                // The visitor walks the entire compilation unit, not only this class, and its
                // collected properties are appended after the field properties.
                InheritanceVisitor visitor = new InheritanceVisitor();
                cu.accept(visitor, null);
                itemFormatXML.properties.addAll(visitor.getProperties());
                return itemFormatXML;
            }
        }
        // Reached when the annotation is not a NormalAnnotationExpr.
        return null;
    }

    /**
     * Turns one annotated field into a property: the field's own declaration supplies name and
     * type, and the annotation pairs supply label, visibility and the other text values.
     */
    public static ItemFormatPropertyXML parseProperty(BodyDeclaration field, NormalAnnotationExpr annotation) {
        ItemFormatPropertyXML property = new ItemFormatPropertyXML();
        List<MemberValuePair> getters = annotation.getPairs();
        for (MemberValuePair getter : getters) {
            // The variable name comes from the VariableDeclarator and the type from the Type
            // child's text; if a field declares several variables, the last declarator's name is
            // kept.
            for (Node p3 : field.getChildrenNodes()) {
                if (p3 instanceof VariableDeclarator) {
                    property.name = ((VariableDeclarator) p3).getId().getName();
                }
                if (p3 instanceof Type) {
                    property.type = p3.toString();
                }
            }
            // Stripping every quote character would corrupt escaped quotes, e.g. the literal
            // "a\"b" would become a\b, which is why validation is read separately below.
            String value = getter.getValue().toString().replace("\"", "");
            switch (getter.getName()) {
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
                    // Same six-character cut as the item-format visibility.
                    property.visibility = value.substring(6);
                    break;
                case "validation":
                    // Read from the literal text itself, so each escape gives back its character;
                    // for example "a\"b" turns into a"b and "\\d" into \d.
                    property.validation = Java2Spec.unescapeLiteral(getter.getValue().toString());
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

    /**
     * Builds one flow-node entry the same way as findItemFormat, but only fields annotated with
     * FlowNodePropertyAnnotation become properties, and no visitor is run.
     */
    private static FlowNodeXML findFlowNodes(TypeDeclaration typeDeclaration, CompilationUnit cu, AnnotationExpr anno) {
        if (anno.getClass().equals(NormalAnnotationExpr.class)) {
            FlowNodeXML flowNodeXML = new FlowNodeXML();
            List<MemberValuePair> getters = ((NormalAnnotationExpr) anno).getPairs();
            for (MemberValuePair getter : getters) {
                String value = getter.getValue().toString().replace("\"", "");
                // Takes the package name from the name of the package declaration, for example
                // "package com.x.y;" gives "com.x.y", ignoring any comment attached to it.
                String pkg = cu.getPackage().getName().toStringWithoutComments();
                flowNodeXML.name = typeDeclaration.getName();
                // The flow-node kind is derived from the package of the compilation unit, not from
                // the annotation.
                flowNodeXML.flowNodeType = getFlowNodeType(cu);
                flowNodeXML.type = pkg + "." + typeDeclaration.getName();

                switch (getter.getName()) {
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
                        flowNodeXML.weight = Integer.parseInt(value);
                        break;
                    case "visibility":
                        flowNodeXML.visibility = value.substring(6);
                        break;
                }
            }
            // Only name and visibility are checked here, although the message lists more values.
            if (flowNodeXML.name.equals("") || flowNodeXML.visibility.equals("")) {
                throw new IllegalArgumentException("FlowNode: " + typeDeclaration.getName() + " is not well defined. Name, weight, category, visibility, label, type or flowNodeType is missing!");
            } else {
                flowNodeXML.properties = new LinkedList<FlowNodePropertyXML>();
                List<BodyDeclaration> childItems = typeDeclaration.getMembers();
                if (childItems != null) {
                    for (BodyDeclaration field : childItems) {
                        if (field.getAnnotations() != null)
                            for (AnnotationExpr annotation : field.getAnnotations()) {
                                // Other annotations on a field, including other normal
                                // annotations, are ignored.
                                if (annotation.getClass().equals(NormalAnnotationExpr.class) && annotation.getName().getName().equals("FlowNodePropertyAnnotation")) {
                                    FlowNodePropertyXML flowNodeProperty = new FlowNodePropertyXML();
                                    List<MemberValuePair> childGetters = ((NormalAnnotationExpr) annotation).getPairs();
                                    // Each pair is mapped to the property as in parseProperty,
                                    // with the field's declarator giving the name and its type
                                    // node giving the type.
                                    for (MemberValuePair getter : childGetters) {
                                        for (Node p3 : field.getChildrenNodes()) {
                                            if (p3 instanceof VariableDeclarator) {
                                                flowNodeProperty.name = ((VariableDeclarator) p3).getId().getName();
                                            }
                                            if (p3 instanceof Type) {
                                                flowNodeProperty.type = p3.toString();
                                            }
                                        }
                                        // All quotes are removed here too, while validation below
                                        // unescapes the literal instead.
                                        String value = getter.getValue().toString().replace("\"", "");
                                        switch (getter.getName()) {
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
                                                flowNodeProperty.validation = Java2Spec.unescapeLiteral(getter.getValue().toString());
                                                break;
                                            case "defaultValue":
                                                flowNodeProperty.defaultValue = value;
                                                break;
                                            case "view":
                                                flowNodeProperty.view = value;
                                                break;
                                        }
                                    }
                                    // Label, name, visibility and type are required for each
                                    // flow-node property; a missing one aborts the run.
                                    if (flowNodeProperty.name.equals("") || flowNodeProperty.visibility.equals("") || flowNodeProperty.label.equals("") || flowNodeProperty.type.equals("")) {
                                        throw new IllegalArgumentException("FlowNode: " + typeDeclaration.getName() + " is not well defined. Property name, weight, visibility, label or type is missing!");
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

    /**
     * Maps the last package segment to a flow-node kind, e.g.
     * com.lanteren.xs.android.stdlib.actions gives Action and ...logconditions gives LogCondition.
     */
    private static String getFlowNodeType(CompilationUnit cu) {
        // Pattern.quote is needed because split takes a regular expression, where an unquoted dot
        // would match any character.
        String fragments[] = cu.getPackage().getName().toStringWithoutComments().split(Pattern.quote("."));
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
        // A package outside the six listed names gives an empty kind rather than an error.
        return "";
    }


}
