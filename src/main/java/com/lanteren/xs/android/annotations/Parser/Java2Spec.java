/*
 * Scans two source folders for Java files and parses each one with JavaParser. Classes annotated
 * ItemFormatAnnotation or FlowNodeAnnotation become spec objects collected in one static LibSpec,
 * which is then written out as pretty-printed JSON. Control runs from main through
 * listFilesForFolder, inspectJavaFile and parse, which hands each matching annotation to
 * findItemFormat or findFlowNodes; these read the annotation's key/value pairs and the class's
 * annotated members. main must create the spec lists before the folder walk, because parse appends
 * to them, and it reads minAppVersion from Library.java afterwards.
 */
package com.lanteren.xs.android.annotations.Parser;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;
import com.github.javaparser.JavaParser;
import com.github.javaparser.ParseException;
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
import com.lanteren.xs.android.annotations.Parser.Sampling.FlowNodePropertySpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.FlowNodeSpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.FlowNodesSpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatPropertySpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatSpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatsSpec;
import com.lanteren.xs.android.annotations.Parser.Sampling.LibSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Pattern;

public class Java2Spec {

	/**
	 * Relative paths, resolved against the working directory of the process.
	 */
	public static final String MAIN_PATH = "../lanterenXSAndroidAppCore/src/main/java/com/lanteren/xs/android/stdlib";

	public static final String FULL_FEATURE_PATH = "../lanterenXSAndroidAppCore/src/fullfeature/java/com/lanteren/xs/android/stdlib";

	/**
	 * Shared accumulator: parse appends to its lists and main serializes it at the end.
	 */
	private static LibSpec libSpec = new LibSpec();

	/**
	 * Expects args[0] as the library name and args[1] as an integer version; fewer than two
	 * arguments or a non-integer version throws before any folder is scanned.
	 */
	public static void main(String[] args) throws Exception {
		// These lists must exist before the folder walk, since parse adds every found spec to
		// them.
		libSpec.flowNodes = new FlowNodesSpec();
		libSpec.itemFormats = new ItemFormatsSpec();
		libSpec.flowNodes.flowNode = new LinkedList<>();
		libSpec.itemFormats.itemFormat = new LinkedList<>();

		libSpec.version = Integer.valueOf(args[1]);
		libSpec.name = args[0];

		File folder[] = new File[] {
				new File(MAIN_PATH),
				new File(FULL_FEATURE_PATH)
		};

		// The main folder is walked before the full-feature folder, so its specs come first in
		// each list.
		for (File dir : folder) {
			listFilesForFolder(dir);
		}

		File library = new File(MAIN_PATH + "/Library.java");
		try {
			CompilationUnit cu = JavaParser.parse(library);
			for (TypeDeclaration t : cu.getTypes()) {
				if (t instanceof ClassOrInterfaceDeclaration) {
					for (AnnotationExpr a : t.getAnnotations()) {
						// Only the key=value form of the annotation is read; marker or
						// single-value forms are skipped.
						if (a.getName().toString().equals("LibraryAnnotation") && a.getClass().equals(NormalAnnotationExpr.class)) {
							for (MemberValuePair keyValue : ((NormalAnnotationExpr) a).getPairs()) {
								// Every pair overwrites minAppVersion whatever its key, so the
								// last pair wins; the value text "12", quotes included, becomes
								// 12.
								libSpec.minAppVersion = Integer.parseInt(keyValue.getValue().toString().replace("\"", ""));
							}
						}
					}
				}
			}
		} catch (ParseException | IOException e) {
			// A parse failure here is only printed, and the JSON is still written without a value
			// from Library.java.
			e.printStackTrace();
		}

		File jsonFile = new File("./build/lib/library.json");
		// Creates build/lib under the working directory if it is absent, so writeValue can create
		// the file.
		jsonFile.getParentFile().mkdirs();
		// The module lets Jackson use JAXB annotations on the spec classes for property naming and
		// inclusion.
		JaxbAnnotationModule jaxbAnnotationModule = new JaxbAnnotationModule();
		ObjectMapper objectMapper = new ObjectMapper();
		objectMapper.registerModule(jaxbAnnotationModule);
		objectMapper.writer(new DefaultPrettyPrinter()).writeValue(jsonFile, libSpec);
	}

	/**
	 * Traverse through the Android-Stdlib folder.
	 * 
	 * @param folder
	 *            The folder to traverse through.
	 * @throws Exception
	 *             If the code is not well annotated or any other error.
	 */
	private static void listFilesForFolder(final File folder) throws Exception {
		// listFiles returns null for a path that is missing or not a directory, which throws here.
		// Only .java files are parsed.
		for (final File fileEntry : folder.listFiles()) {
			if (fileEntry.isDirectory()) {
				listFilesForFolder(fileEntry);
			} else if (fileEntry.getName().endsWith(".java")) {
				// JavaParser reads Java only; Kotlin sources are skipped.
				Java2Spec.inspectJavaFile(fileEntry);
			}
		}
	}

	/**
	 * Uses the JavaParser libary to parse the java file, so that we can easily access the AST.
	 * 
	 * @param classFile
	 *            Java class file.
	 * @throws Exception
	 *             If the code is not well annotated or any other error.
	 */
	public static void inspectJavaFile(File classFile) throws Exception {
		// Prints each path to stderr, so the file that made the run fail can be identified.
		System.err.println(classFile.getPath());
		FileInputStream in = new FileInputStream(classFile);
		CompilationUnit cu;
		try {
			cu = JavaParser.parse(in);
		} finally {
			// The stream is closed even when parsing throws; the exception still propagates and
			// ends the whole run.
			in.close();
		}

		parse(cu);
	}

	private static void parse(final CompilationUnit cu) {
		// Only the top-level types of the file are inspected; nested classes are not searched.
		for (TypeDeclaration t : cu.getTypes()) {

			if (t instanceof ClassOrInterfaceDeclaration) {
				for (AnnotationExpr a : t.getAnnotations()) {
					// Reset for each annotation, so a class carrying both annotations yields one
					// item format and one flow node.
					boolean iff = false;
					boolean fn = false;
					switch (a.getName().toString()) {
						case "ItemFormatAnnotation":
							iff = true;
							break;
						case "FlowNodeAnnotation":
							fn = true;
							break;
					}
					if (iff) {
						libSpec.itemFormats.itemFormat.add(findItemFormat(t, cu, a));
					} else if (fn) {
						libSpec.flowNodes.flowNode.add(findFlowNodes(t, cu, a));
					}
					
				}
			}
		}
	}
	
	private static ItemFormatSpec findItemFormat(TypeDeclaration t, CompilationUnit cu, AnnotationExpr a) {
		if (a.getClass().equals(NormalAnnotationExpr.class)) {
			ItemFormatSpec spec = new ItemFormatSpec();
			for (MemberValuePair keyValue : ((NormalAnnotationExpr) a).getPairs()) {
				// Removes every double quote, not only the enclosing ones; the literal "Text"
				// becomes Text.
				String value = keyValue.getValue().toString().replace("\"", "");
				spec.name = t.getName();
				// Package plus simple name: class Foo in package a.b gives a.b.Foo.
				spec.type = cu.getPackage().getName().toString() + "." + t.getName();
				switch (keyValue.getName()) {
					case "name":
						spec.label = value;
						break;

					case "category":
						spec.category = value;
						break;

					case "weight":
						// A non-numeric weight throws NumberFormatException.
						spec.weight = Integer.parseInt(value);
						break;

					case "description":
						spec.description = value;
						break;

					case "control":
						spec.control = value;
						break;

					case "helpUrl":
						spec.helpUrl = value;
						break;

					case "datatype":
						spec.datatype = value;
						break;

					case "appearance":
						spec.appearance = value;
						break;

					case "visibility":
						// Drops the first six characters of the value text, so "ABCDEFxyz" gives
						// xyz; a shorter value throws StringIndexOutOfBoundsException.
						spec.visibility = value.substring(6);
						break;

					case "mediatype":
						spec.mediatype = value;
						break;
						
					case "readonly":
						spec.readonly = value;
						break;

				}
			}
			
			// A weight of 0 counts as missing, just like an empty string.
			if (spec.name.equals("") || spec.category.equals("") || spec.weight.equals(0) || spec.visibility.equals("") || spec.label.equals("") || spec.type.equals("")) {
				throw new IllegalArgumentException("Itemformat: " + t.getName()
						+ " is not well defined. Name, weight, category, visibility, label or type is missing!");
			}
			
			spec.properties = new LinkedList<>();
			List<BodyDeclaration> members = t.getMembers();
			if (members != null) {
				for (BodyDeclaration m : members) {
					if (m.getAnnotations() != null) {
						for (AnnotationExpr na : m.getAnnotations()) {
							// Every key=value annotation on a member becomes a property here,
							// whatever its name.
							if (na.getClass().equals(NormalAnnotationExpr.class)) {
								ItemFormatPropertySpec prop = parseProperty(m, (NormalAnnotationExpr) na);
								if (prop.name.equals("") || prop.visibility.equals("") || prop.label.equals("") || prop.type.equals("")) {
									throw new IllegalArgumentException("FlowNode: " + t.getName()
											+ " is not well defined. Property name, weight, visibility, label or type is missing!");
								}
								spec.properties.add(prop);
							}
						}
					}
				}
			}
			
			// Properties that the visitor collects over the whole compilation unit are appended
			// after the class's own properties.
			InheritanceVisitor inheritance = new InheritanceVisitor();
			cu.accept(inheritance, null);
			spec.properties.addAll(inheritance.getProperties());
			
			return spec;
		}
		return null;
	}
	

	/**
	 * Builds one property from a member and one of its annotations; the member gives the name and
	 * type, and the annotation pairs give the rest.
	 */
	public static ItemFormatPropertySpec parseProperty(BodyDeclaration m, NormalAnnotationExpr na) {
		ItemFormatPropertySpec prop = new ItemFormatPropertySpec();
		for (MemberValuePair keyValue : na.getPairs()) {
			
			// Runs again for each pair with the same result; with several declarators the last one
			// wins, so "int a, b;" gives name b and type int.
			for (Node fdtw : m.getChildrenNodes()) {
				if (fdtw instanceof VariableDeclarator) {
					prop.name = ((VariableDeclarator) fdtw).getId().getName();
				}
				if (fdtw instanceof Type) {
					prop.type = fdtw.toString();
				}
			}
			
			// Unknown keys leave the property unchanged, since the switch has no default.
			String value = keyValue.getValue().toString().replace("\"", "");
			switch (keyValue.getName()) {
				case "name":
					prop.label = value;
					break;

				case "description":
					prop.description = value;
					break;

				case "helpUrl":
					prop.helpUrl = value;
					break;

				case "visibility":
					prop.visibility = value.substring(6);
					break;

				case "validation":
					// Read from the literal text itself, so each escape gives back its character:
					// literal text "a\"b" becomes a"b and "\\d" becomes \d.
					prop.validation = unescapeLiteral(keyValue.getValue().toString());
					break;

				case "defaultValue":
					prop.defaultValue = value;
					break;

				case "view":
					prop.view = value;
					break;
			}
		}

		return prop;
	}

	/**
	 * Like findItemFormat, but it also derives flowNodeType from the package and keeps only
	 * members annotated FlowNodePropertyAnnotation.
	 */
	private static FlowNodeSpec findFlowNodes(TypeDeclaration t, CompilationUnit cu, AnnotationExpr a) {
		if (a.getClass().equals(NormalAnnotationExpr.class)) {
			FlowNodeSpec spec = new FlowNodeSpec();
			for (MemberValuePair keyValue : ((NormalAnnotationExpr) a).getPairs()) {
				String value = keyValue.getValue().toString().replace("\"", "");
				// Takes the package name without comments. For the text "package a.b;" this
				// yields "a.b".
				String type = cu.getPackage().getName().toStringWithoutComments();
				spec.name = t.getName();
				
				// Set inside the loop, so it is only assigned when the annotation has at least one
				// pair.
				spec.flowNodeType = getFlowNodeType(cu);
				
				spec.type = type + "." + t.getName();
				switch (keyValue.getName()) {
					case "name":
						spec.label = value;
						break;

					case "category":
						spec.category = value;
						break;

					case "weight":
						spec.weight = Integer.parseInt(value);
						break;

					case "description":
						spec.description = value;
						break;

					case "helpUrl":
						spec.helpUrl = value;
						break;

					case "visibility":
						spec.visibility = value.substring(6);
						break;
				}
			}
			
			// Only name and visibility are enforced for the node itself; its properties are
			// checked more strictly below.
			if (spec.name.equals("") || spec.visibility.equals("")) {
				throw new IllegalArgumentException("FlowNode: " + t.getName()
						+ " is not well defined. Name, weight, category, visibility, label, type or flowNodeType is missing!");
			}
			
			spec.properties = new LinkedList<>();
			List<BodyDeclaration> members = t.getMembers();
			if (members != null) {
				for (BodyDeclaration m : members) {
					if (m.getAnnotations() != null) {
						for (AnnotationExpr na : m.getAnnotations()) {
							if (na.getClass().equals(NormalAnnotationExpr.class)) {
								// Other key=value annotations on members are ignored, unlike in
								// findItemFormat.
								if (na.getName().getName().equals("FlowNodePropertyAnnotation")) {
									FlowNodePropertySpec prop = new FlowNodePropertySpec();
									for (MemberValuePair keyValue : ((NormalAnnotationExpr) na).getPairs()) {
										for (Node fdtw : m.getChildrenNodes()) {
											if (fdtw instanceof VariableDeclarator) {
												prop.name = ((VariableDeclarator) fdtw).getId().getName();
											}
											if (fdtw instanceof Type) {
												prop.type = fdtw.toString();
											}
										}
										String value = keyValue.getValue().toString().replace("\"", "");
										switch (keyValue.getName()) {
											case "name":
												prop.label = value;
												break;

											case "description":
												prop.description = value;
												break;

											case "helpUrl":
												prop.helpUrl = value;
												break;

											case "visibility":
												prop.visibility = value.substring(6);
												break;

											case "validation":
												prop.validation = unescapeLiteral(keyValue.getValue().toString());
												break;

											case "defaultValue":
												prop.defaultValue = value;
												break;

											case "view":
												prop.view = value;
												break;
										}
									}
									// A property missing its name, visibility, label or type stops
									// the run with an exception naming the class.
									if (prop.name.equals("") || prop.visibility.equals("") || prop.label.equals("") || prop.type.equals("")) {
										throw new IllegalArgumentException("FlowNode: " + t.getName()
												+ " is not well defined. Property name, weight, visibility, label or type is missing!");
									}
									spec.properties.add(prop);
								}
							}
						}
					}
				}
			}
			return spec;
		}
		return null;
	}
	
	/**
	 * Removes one pair of enclosing quotes, then replaces each backslash and the next character
	 * with that character alone; "x\ty" becomes xty, not a tab.
	 */
	static String unescapeLiteral(String text) {
		if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
			text = text.substring(1, text.length() - 1);
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			// A lone backslash at the end has no following character and is kept as is, so a\
			// stays a\.
			if (c == '\\' && i + 1 < text.length()) {
				i++;
				sb.append(text.charAt(i));
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Maps the last package segment to a node kind: a.b.triggers gives Trigger, and any unlisted
	 * segment gives an empty string.
	 */
	private static String getFlowNodeType(CompilationUnit cu) {
		
		String pack = cu.getPackage().getName().toStringWithoutComments();
		// split takes a regex, so the dot is quoted; an unquoted "." would match every character
		// and leave no elements.
		String[] elements = pack.split(Pattern.quote("."));
		String last = elements[elements.length-1];
		String flowNodeType = "";
		switch (last) {
		    case "actions":
		    	flowNodeType = "Action";
		    	break;
			case "conditions":
				flowNodeType = "Condition";
				break;
			case "holders":
				flowNodeType = "Holder";
				break;
			case "triggers":
				flowNodeType = "Trigger";
				break;
			case "logactions":
				flowNodeType = "LogAction";
				break;
			case "logconditions":
				flowNodeType = "LogCondition";
				break;
			default:
				break;
		}
		
		return flowNodeType;
	}

}
