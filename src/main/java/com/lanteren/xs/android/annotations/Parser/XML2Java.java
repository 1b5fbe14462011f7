/*
 * Reads the lib.xml entry out of a library jar and unmarshals it with JAXB into a LibXML object
 * tree. main loads one fixed jar name, resolved against the working directory, and prints the name
 * of every flow node and then every item format.
 */
package com.lanteren.xs.android.annotations.Parser;

import com.lanteren.xs.android.annotations.Parser.Sampling.FlowNodeXML;
import com.lanteren.xs.android.annotations.Parser.Sampling.ItemFormatXML;
import com.lanteren.xs.android.annotations.Parser.Sampling.LibXML;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

public class XML2Java {

    public static void main(String[] args) throws Exception {
        LibXML lib;
        lib = parseJar("lanterenXS-Android-Lib-0.1.jar");

        for (FlowNodeXML fn : lib.flowNodes.flowNode) {
            System.out.println("Name = " + fn.name);
        }

        for (ItemFormatXML item : lib.itemFormats.itemFormat) {
            System.out.println("Name = " + item.name);
        }

    }


    public static LibXML parseJar(String libName)
    {
        LibXML e = null;
        // The try-with-resources block closes the jar even when reading or unmarshalling throws.
        try (JarFile jar = new JarFile(libName)) {
            JarEntry libXMLEntry = jar.getJarEntry("lib.xml");
            InputStream stream = jar.getInputStream(libXMLEntry);
            InputStreamReader reader = new InputStreamReader(stream);
            BufferedReader bufferedReader = new BufferedReader(reader);

            // A new JAXB context is built on every call, bound to LibXML and the classes it refers
            // to.
            JAXBContext ctx = JAXBContext.newInstance(LibXML.class);
            Unmarshaller unmarshaller = ctx.createUnmarshaller();

            e = (LibXML) unmarshaller.unmarshal( bufferedReader );
            jar.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        } catch (JAXBException e1) {
            e1.printStackTrace();
        }

        // Returns null when the jar cannot be read or the XML does not bind, because both
        // exception kinds are only printed.
        return e;
    }
}
