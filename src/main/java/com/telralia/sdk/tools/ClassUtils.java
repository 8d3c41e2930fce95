/*
 * Finds classes in the app's code file that are assignable to a given interface and whose names
 * start with the interface's package name. getAllClassByInterface calls getClasses, which calls
 * getDexFileClassNames to filter entry names by that prefix. getClasses then loads each name with
 * Class.forName, and the caller keeps those assignable to the interface.
 */
package com.telralia.sdk.tools;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class ClassUtils {

  public static List<Class> getAllClassByInterface(Context context, Class interfaceClass) {
    List<Class> returnClassList = new ArrayList<Class>();

    // A non-interface argument yields an empty list.
    if (interfaceClass.isInterface()) {
      String packageName = interfaceClass.getPackage()
          .getName();

      try {
        List<Class> allClass = getClasses(context, packageName);

        for (int i = 0; i < allClass.size(); i++) {

          if (interfaceClass.isAssignableFrom(allClass.get(i))) {
            // The interface is assignable from itself and matches its own package prefix, so it is
            // excluded here.
            if (!interfaceClass.equals(allClass.get(i))) {
              returnClassList.add(allClass.get(i));
            }
          }
        }
      } catch (ClassNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        // A failure reading the code file surfaces as an unchecked exception.
        throw new RuntimeException(e);
      }
    }

    return returnClassList;
  }

  private static List<Class> getClasses(Context context, String packageName) throws ClassNotFoundException, IOException {
    List<String> names = getDexFileClassNames(context, packageName);
    ArrayList<Class> classes = new ArrayList<Class>();
    for (String className : names) {
      try{
        // Names that fail to load are dropped, so the result can be partial.
        classes.add(Class.forName(className));
      }catch (Exception e){
        // skip classes that cannot be loaded
      }

    }
    return classes;
  }

  public static List<String> getDexFileClassNames(Context context,String packageName) throws IOException {
    DexFile dexFile = new DexFile(context.getPackageCodePath());
    try {
      Enumeration<String> elements = dexFile.entries();
      List<String> classNames = new ArrayList<>();
      while (elements.hasMoreElements()) {
        String className = elements.nextElement();
        // This is a plain prefix test. A package "com.a.b" also matches subpackages and names such
        // as "com.a.bc.X".
        if (className.startsWith(packageName)) {
          classNames.add(className);
        }
      }
      return classNames;
    } finally {
      // Closing in finally releases the file even when enumeration throws.
      dexFile.close();
    }
  }
}
