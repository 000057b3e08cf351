/*
 * Copies a jar entry by entry, passing each .class entry through ASM and writing every other entry
 * unchanged. The static MAP is filled once before main runs. map looks a name up by prefix, and
 * main's anonymous Remapper hands it each internal name ASM meets in a class file. readAll drains
 * one entry at a time, so entries leave in input order.
 */
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.ClassRemapper;
import org.objectweb.asm.commons.Remapper;

/**
 * Rewrites a jar's references to the old Android support library to androidx, as Gradle's jetifier
 * does. Only the names SmartRefreshLayout 2.x refers to are mapped; any other support name fails.
 * Usage: java -cp asm-commons:asm Jetify.java in.jar out.jar
 */
public class Jetify {
    /**
     * Keys are prefixes of internal names: a key ending in '/' covers a whole package, the others
     * a class and, through prefix matching, its nested classes.
     */
    static final Map<String, String> MAP = new HashMap<>();

    static {
        String[][] pairs = {
                {"android/support/annotation/", "androidx/annotation/"},
                {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
                {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
                {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
                {"android/support/v4/view/NestedScrollingChild", "androidx/core/view/NestedScrollingChild"},
                {"android/support/v4/view/NestedScrollingParent", "androidx/core/view/NestedScrollingParent"},
                {"android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"},
                {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
                {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
                {"android/support/v4/view/animation/", "androidx/interpolator/view/animation/"},
                {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
                {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
        };
        for (String[] p : pairs) {
            MAP.put(p[0], p[1]);
        }
    }

    static String map(String name) {
        if (!name.startsWith("android/support/")) {
            return name;
        }
        // Linear scan in HashMap order; no key here is a prefix of another, so at most one can
        // match. Example: android/support/v7/widget/RecyclerView$Adapter matches the RecyclerView
        // key, and its tail $Adapter is appended to give
        // androidx/recyclerview/widget/RecyclerView$Adapter.
        for (Map.Entry<String, String> e : MAP.entrySet()) {
            if (name.startsWith(e.getKey())) {
                return e.getValue() + name.substring(e.getKey().length());
            }
        }
        // A support name with no entry stops the whole run, so each new support reference in the
        // input jar first needs a pair above.
        throw new IllegalStateException("No androidx name for " + name);
    }

    public static void main(String[] args) throws Exception {
        Remapper remapper = new Remapper() {
            @Override
            public String map(String internalName) {
                return Jetify.map(internalName);
            }
        };
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = readAll(in);
                if (e.getName().endsWith(".class")) {
                    // Flags 0: ASM recomputes neither maximum stack sizes nor frames. Renaming
                    // types leaves the instructions as they are, so the values read from the class
                    // stay valid.
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(data).accept(new ClassRemapper(writer, remapper), 0);
                    data = writer.toByteArray();
                }
                out.putNextEntry(new ZipEntry(e.getName()));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return buf.toByteArray();
    }
}
