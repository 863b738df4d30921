/*
 * Looks up Android resource ids by type and name through reflection on the app's generated R
 * class, returning 0 when anything is missing. It also builds a string and a file-provider
 * authority from the package name.
 */
package com.u3d.plugins.tools;

import android.content.Context;

public class CTResource {

    /**
     * R is loaded under the context's package name. Its nested classes are named like R$string,
     * and the part after '$' is matched against className. A missing class, type or field leaves
     * id at 0.
     */
    public static int getIdByName(Context context, String className, String name) {
        if (context == null) return 0;
        String packageName = context.getPackageName();
        Class r;
        int id = 0;
        try {
            r = Class.forName(packageName + ".R");

            Class[] classes = r.getClasses();
            Class desireClass = null;

            for (int i = 0; i < classes.length; i++) {
                if (classes[i].getName().split("\\$")[1].equals(className)) {
                    desireClass = classes[i];
                    break;
                }
            }

            if (desireClass != null)
                id = desireClass.getField(name).getInt(desireClass);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return id;
    }

    public static String getString(Context context,String name){
        String text = "";
        if(context != null){
            // getString here is not wrapped, so an unknown name that resolves to 0 throws
            // Resources.NotFoundException to the caller.
            text = context.getString(getIdByName(context,"string",name));
        }
        return text==null?"":text;
    }

    public static String getConfigProvider(Context pContext) {
        // The authority is the package name followed by ".fileprovider", and is empty for a null
        // context.
        return pContext != null ? pContext.getPackageName() + ".fileprovider" : "";
    }
}
