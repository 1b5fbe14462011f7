package com.lanteren.xs.android.annotations.Parser;

import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.jaxb.JaxbAnnotationModule;
import com.github.a.a.a.f;
import com.github.a.a.a.r;
import com.github.a.a.a.s;
import com.github.a.a.c.a_2;
import com.github.a.a.c.ab;
import com.github.a.a.c.x;
import com.github.a.a.c_2;
import com.github.a.e;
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

	public static final String MAIN_PATH = "../lanterenXSAndroidAppCore/src/main/java/com/lanteren/xs/android/stdlib";

	public static final String FULL_FEATURE_PATH = "../lanterenXSAndroidAppCore/src/fullfeature/java/com/lanteren/xs/android/stdlib";

	private static LibSpec libSpec = new LibSpec();

	public static void main(String[] args) throws Exception {
		libSpec.flowNodes = new FlowNodesSpec();
		libSpec.itemFormats = new ItemFormatsSpec();
		libSpec.flowNodes.flowNode = new LinkedList<>();
		libSpec.itemFormats.itemFormat = new LinkedList<>();

		// The first argument is the library name and the second its version. Fewer than two
		// arguments, or a non-numeric version, stops the run before any folder is scanned.
		libSpec.version = Integer.valueOf(args[1]);
		libSpec.name = args[0];

		File folder[] = new File[] {
				new File(MAIN_PATH),
				new File(FULL_FEATURE_PATH)
		};

		// Both paths are relative to the working directory. Specs are appended in traversal order,
		// main folder first.
		for (File dir : folder) {
			listFilesForFolder(dir);
		}

		File library = new File(MAIN_PATH + "/Library.java");
		try {
			com.github.a.a.a_2 cu = e.a(library);
			for (r t : cu.d()) {
				if (t instanceof f) {
					for (a_2 a : t.a()) {
						if (a.a().toString().equals("LibraryAnnotation") && a.getClass().equals(ab.class)) {
							for (x keyValue : ((ab) a).b()) {
								// Each key-value pair overwrites minAppVersion, so the last pair
								// wins. Quotes are stripped before parsing, and a non-numeric
								// value throws.
								libSpec.minAppVersion = Integer.parseInt(keyValue.b().toString().replace("\"", ""));
							}
						}
					}
				}
			}
		} catch (com.github.a.f | IOException e) {
			// A parse failure is only printed, and the JSON is still written without
			// minAppVersion.
			e.printStackTrace();
		}

		File jsonFile = new File("./build/lib/library.json");
		// Creates ./build/lib so that writeValue can create the file.
		jsonFile.getParentFile().mkdirs();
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
		// Every plain file is parsed, whatever its extension.
		for (final File fileEntry : folder.listFiles()) {
			if (fileEntry.isDirectory()) {
				listFilesForFolder(fileEntry);
			} else {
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
		System.err.println(classFile.getPath());
		FileInputStream in = new FileInputStream(classFile);
		com.github.a.a.a_2 cu;
		try {
			cu = e.a(in);
		} finally {
			// Closed in finally so the stream is released even when parsing throws.
			in.close();
		}

		parse(cu);
	}

	private static void parse(final com.github.a.a.a_2 cu) {
		for (r t : cu.d()) {

			if (t instanceof f) {
				for (a_2 a : t.a()) {
					// Flags are reset per annotation. Names other than the two below are ignored.
					boolean iff = false;
					boolean fn = false;
					switch (a.a().toString()) {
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
	
	private static ItemFormatSpec findItemFormat(r t, com.github.a.a.a_2 cu, a_2 a) {
		if (a.getClass().equals(ab.class)) {
			ItemFormatSpec spec = new ItemFormatSpec();
			for (x keyValue : ((ab) a).b()) {
				String value = keyValue.b().toString().replace("\"", "");
				spec.name = t.u();
				spec.type = cu.c().b().toString() + "." + t.u();
				switch (keyValue.a()) {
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
						// Drops the first six characters of the value text. A value shorter than
						// six characters throws StringIndexOutOfBoundsException.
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
			
			// A missing required field aborts the whole run rather than skipping this item format.
			if (spec.name.equals("") || spec.category.equals("") || spec.weight.equals(0) || spec.visibility.equals("") || spec.label.equals("") || spec.type.equals("")) {
				throw new IllegalArgumentException("Itemformat: " + t.u()
						+ " is not well defined. Name, weight, category, visibility, label or type is missing!");
			}
			
			spec.properties = new LinkedList<>();
			// Any annotation with key-value pairs on a member becomes a property here, unlike flow
			// nodes, which require FlowNodePropertyAnnotation.
			List<com.github.a.a.a.e> members = t.s();
			if (members != null) {
				for (com.github.a.a.a.e m : members) {
					if (m.a() != null) {
						for (a_2 na : m.a()) {
							if (na.getClass().equals(ab.class)) {
								ItemFormatPropertySpec prop = parseProperty(m, (ab) na);
								if (prop.name.equals("") || prop.visibility.equals("") || prop.label.equals("") || prop.type.equals("")) {
									throw new IllegalArgumentException("FlowNode: " + t.u()
											+ " is not well defined. Property name, weight, visibility, label or type is missing!");
								}
								spec.properties.add(prop);
							}
						}
					}
				}
			}
			
			// Properties collected by the visitor over the whole compilation unit are appended
			// after the class's own properties.
			InheritanceVisitor inheritance = new InheritanceVisitor();
			cu.a(inheritance, null);
			spec.properties.addAll(inheritance.getProperties());
			
			return spec;
		}
		return null;
	}
	

	public static ItemFormatPropertySpec parseProperty(com.github.a.a.a.e m, ab na) {
		ItemFormatPropertySpec prop = new ItemFormatPropertySpec();
		for (x keyValue : ((ab) na).b()) {
			
			// Name and type are re-read from the member for every key-value pair. The result is
			// the same each time.
			for (c_2 fdtw : m.m()) {
				if (fdtw instanceof s) {
					prop.name = ((s) fdtw).a().b();
				}
				if (fdtw instanceof com.github.a.a.f.c_2) {
					prop.type = fdtw.toString();
				}
			}
			
			String value = keyValue.b().toString().replace("\"", "");
			switch (keyValue.a()) {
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
					// All quotes were already stripped, so escaped quotes come back through their
					// backslash: literal text "a\"b" becomes a\b and then a"b.
					prop.validation = value.replace("\\", "\"");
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

	private static FlowNodeSpec findFlowNodes(r t, com.github.a.a.a_2 cu, a_2 a) {
		if (a.getClass().equals(ab.class)) {
			FlowNodeSpec spec = new FlowNodeSpec();
			for (x keyValue : ((ab) a).b()) {
				String value = keyValue.b().toString().replace("\"", "");
				// Removes every semicolon and the first seven characters, then trims. For the text
				// "package a.b;" this yields "a.b".
				String type = cu.c().toString().replace(";", "").substring(7).trim();
				spec.name = t.u();
				
				spec.flowNodeType = getFlowNodeType(cu);
				
				spec.type = type + "." + t.u();
				switch (keyValue.a()) {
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
			
			// Only name and visibility are checked here, although the message lists more fields.
			if (spec.name.equals("") || spec.visibility.equals("")) {
				throw new IllegalArgumentException("FlowNode: " + t.u()
						+ " is not well defined. Name, weight, category, visibility, label, type or flowNodeType is missing!");
			}
			
			spec.properties = new LinkedList<>();
			List<com.github.a.a.a.e> members = t.s();
			if (members != null) {
				for (com.github.a.a.a.e m : members) {
					if (m.a() != null) {
						for (a_2 na : m.a()) {
							if (na.getClass().equals(ab.class)) {
								// Only members annotated with FlowNodePropertyAnnotation become
								// properties.
								if (na.a().a().equals("FlowNodePropertyAnnotation")) {
									FlowNodePropertySpec prop = new FlowNodePropertySpec();
									for (x keyValue : ((ab) na).b()) {
										for (c_2 fdtw : m.m()) {
											if (fdtw instanceof s) {
												prop.name = ((s) fdtw).a().b();
											}
											if (fdtw instanceof com.github.a.a.f.c_2) {
												prop.type = fdtw.toString();
											}
										}
										String value = keyValue.b().toString().replace("\"", "");
										switch (keyValue.a()) {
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
												prop.validation = value.replace("\\", "\"");
												break;

											case "defaultValue":
												prop.defaultValue = value;
												break;

											case "view":
												prop.view = value;
												break;
										}
									}
									if (prop.name.equals("") || prop.visibility.equals("") || prop.label.equals("") || prop.type.equals("")) {
										throw new IllegalArgumentException("FlowNode: " + t.u()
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
	
	private static String getFlowNodeType(com.github.a.a.a_2 cu) {
		
		String pack = cu.c().b().j();
		// split takes a regular expression, so the dot is quoted; an unquoted "." would match
		// every character.
		String[] elements = pack.split(Pattern.quote("."));
		// The last package segment decides the type. For a package ending in "triggers" this gives
		// "Trigger".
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
			// An unknown last segment leaves the type as the empty string.
			default:
				break;
		}
		
		return flowNodeType;
	}

}
