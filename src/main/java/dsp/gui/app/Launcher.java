/*
 * Builds a class loader over every .jar in ./lib, resolved against the working directory, with the
 * current context loader as parent. It installs that loader as the thread's context loader and
 * starts MainWrap's static main through reflection, passing the same arguments. Any failure along
 * the way is printed and main simply returns.
 */
package dsp.gui.app;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Starts MainWrap through a class loader that holds the jars found in ./lib/.
 */
public class Launcher {
    public static void main( String[] args ) {
        URL[] urls = getJarUrls();
        ClassLoader parent = Thread.currentThread().getContextClassLoader();
    
        URLClassLoader loader = new URLClassLoader(urls, parent);
        Thread.currentThread().setContextClassLoader(loader);
    
        try {
            // MainWrap is loaded by name through the new loader, so it and its dependencies can
            // resolve against the jars in lib.
            Class<?> clazz = Class.forName("dsp.gui.app.MainWrap", true, loader);
            Method method = clazz.getMethod("main", String[].class);
        
            // This is equivalent to MainWrap.main(args);
            method.invoke(null,new Object[] {args});
        } catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
    private static URL[] getJarUrls() {
        File libDir = new File("./lib/");
        File[] jarFiles = libDir.listFiles(new FilenameFilter() {
            
            @Override
            public boolean accept( File dir, String name ) {
                // Only the file-name suffix is checked; any entry ending in ".jar" is included.
                return name.endsWith(".jar");
            }
        });
        URL[] urls = new URL[jarFiles.length];
        for ( int i = 0; i < jarFiles.length; i++ ) {
            try {
                // If one file's URL cannot be formed, its slot stays null and the rest of the
                // array is still filled.
                urls[i] = jarFiles[i].toURL();
            } catch ( MalformedURLException e ) {
                e.printStackTrace();
            }
        }
        return urls;
    }
}
