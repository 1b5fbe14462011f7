package org.raltalor.collect.android.utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * File helpers of the form engine: folders, pictures scaled for the screen, MD5 hashes, and the
 * head fields of an XForm.
 */
public final class FileUtils {

    public static final String TITLE = "title";
    public static final String FORMID = "formid";
    public static final String MODEL = "model";
    public static final String UI = "ui";
    public static final String SUBMISSIONURI = "submission";
    public static final String BASE64_RSA_PUBLIC_KEY = "base64RsaPublicKey";

    private FileUtils() {
    }

    /**
     * True if the folder exists afterwards (made with its parents where missing).
     */
    public static boolean createFolder(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * The MD5 of the file's bytes as 32 hex digits, or null if it can't be read.
     */
    public static String getMd5Hash(File file) {
        try (InputStream is = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            while ((read = is.read(buffer)) != -1) {
                md.update(buffer, 0, read);
            }
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * The picture at path, scaled down to fit screenHeight x screenWidth and turned upright by
     * its EXIF orientation; null if it can't be decoded.
     */
    public static Bitmap getBitmapRotated(String path, int screenHeight, int screenWidth) {
        Bitmap bitmap = getBitmapScaledToDisplay(new File(path), screenHeight, screenWidth);
        if (bitmap == null) {
            return null;
        }
        int degrees;
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                default:
                    degrees = 0;
            }
        } catch (IOException e) {
            degrees = 0;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The picture decoded with the smallest power-of-two sample size that makes it fit
     * screenHeight x screenWidth; null if it can't be decoded.
     */
    public static Bitmap getBitmapScaledToDisplay(File file, int screenHeight, int screenWidth) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        int scale = 1;
        while (bounds.outHeight / scale > screenHeight || bounds.outWidth / scale > screenWidth) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    /**
     * The head fields of an XForm: TITLE (h:title), FORMID (id of the instance's root, else its
     * name), MODEL (its version), UI (its uiVersion), SUBMISSIONURI and BASE64_RSA_PUBLIC_KEY
     * (of the submission element). Missing ones are absent.
     */
    public static HashMap<String, String> parseXML(File xmlFile) {
        HashMap<String, String> fields = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(xmlFile);
            NodeList titles = doc.getElementsByTagNameNS("*", "title");
            if (titles.getLength() > 0) {
                fields.put(TITLE, titles.item(0).getTextContent().trim());
            }
            NodeList instances = doc.getElementsByTagNameNS("*", "instance");
            for (int i = 0; i < instances.getLength(); i++) {
                Element instance = (Element) instances.item(i);
                if (instance.hasAttribute("id")) {
                    continue; // a secondary instance
                }
                for (Node n = instance.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n instanceof Element) {
                        Element root = (Element) n;
                        fields.put(FORMID, root.hasAttribute("id") ? root.getAttribute("id") : root.getLocalName());
                        putIfPresent(fields, MODEL, root, "version");
                        putIfPresent(fields, UI, root, "uiVersion");
                        break;
                    }
                }
                break;
            }
            NodeList submissions = doc.getElementsByTagNameNS("*", "submission");
            if (submissions.getLength() > 0) {
                Element submission = (Element) submissions.item(0);
                putIfPresent(fields, SUBMISSIONURI, submission, "action");
                putIfPresent(fields, BASE64_RSA_PUBLIC_KEY, submission, "base64RsaPublicKey");
            }
        } catch (Exception e) {
            throw new IllegalStateException("Unable to parse " + xmlFile, e);
        }
        return fields;
    }

    private static void putIfPresent(HashMap<String, String> fields, String key, Element element, String attribute) {
        if (element.hasAttribute(attribute)) {
            fields.put(key, element.getAttribute(attribute));
        }
    }
}
