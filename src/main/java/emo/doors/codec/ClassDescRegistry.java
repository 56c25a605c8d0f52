/*
 * Caches ClassDesc objects by class and by id, and threads each created one onto a list through
 * parent, with head as the newest. link then flags descriptions that are related by inheritance.
 */
package emo.doors.codec;

import app.doors.IntHashtable2;

import java.util.HashMap;

public class ClassDescRegistry {

    static ClassDesc head;
    static IntHashtable2 idMap = new IntHashtable2();
    static HashMap reflectMap = new HashMap();

    public static final ClassDesc forClass(Class type) {
        ClassDesc desc = (ClassDesc) reflectMap.get(type);
        if (desc == null) {
            try {
                desc = new ClassDesc(type);
            } catch (Exception ignore) {
            }
            reflectMap.put(type, desc);
            desc.parent = head;
            head = desc;
            link(desc);
        }
        return desc;
    }

    public static final ClassDesc forClassId(Class type, int id) {
        // On a miss, a description is built from the class; if its own id differs from the
        // requested one, a derived copy under the requested id is also stored and returned.
        ClassDesc desc = (ClassDesc) idMap.get(id);
        if (desc == null) {
            try {
                desc = new ClassDesc(type);
            } catch (Exception ignore) {
            }
            idMap.put(desc.getId(), desc);
            reflectMap.put(type, desc);
            desc.parent = head;
            head = desc;
            link(desc);
            if (desc.getId() != id) {
                desc = new ClassDesc(desc, id);
                idMap.put(id, desc);
                desc.parent = head;
                head = desc;
                link(desc);
            }
        }
        return desc;
    }

    static void link(ClassDesc desc) {
        Class clazz = desc.type;
        ClassDesc p = desc.parent;
        while (p != null) {
            // desc is marked linked when an older entry is a subclass, and the older entry is
            // marked when it is a superclass; the same class counts as the first case.
            if (clazz.isAssignableFrom(p.type)) {
                desc.linked = true;
            } else if (p.type.isAssignableFrom(clazz)) {
                p.linked = true;
            }
            p = p.parent;
        }
    }
}
