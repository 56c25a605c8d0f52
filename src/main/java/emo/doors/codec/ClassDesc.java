/*
 * Describes a class for storage: its name, a numeric type id from DoorsTypeRegistry and, for ids
 * from 36863 up except 65535, its non-static, non-transient fields with per-field type ids and an
 * accessible no-argument constructor. A second constructor derives a description from an existing
 * one under another id. The parent and linked fields are filled in by ClassDescRegistry.
 */
package emo.doors.codec;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;

public final class ClassDesc {

    static Class[] EMPTY_CLASSES = new Class[0];
    static boolean implicitValues;

    static {
        // Boolean.getBoolean is true only when the system property exists and equals true,
        // ignoring case.
        implicitValues = Boolean.getBoolean("perst.implicit.values");

    }

    transient ClassDesc parent;
    transient boolean linked;
    transient Class type;
    transient String className;
    transient int id;
    transient Constructor constructor;
    transient Field[] fields;
    /**
     * Type id of each entry in fields, at the same index.
     */
    int[] fieldTypes;
    int fieldCount;

    /**
     * Shares desc's class, constructor and fields but carries the given id; below 36863 nothing
     * else is copied and fieldCount stays 0.
     */
    ClassDesc(ClassDesc desc, int type) {
        this.type = desc.type;
        this.className = this.type.getName();
        this.id = type;
        if (type >= 36863) {
            this.constructor = desc.constructor;
            this.fields = desc.fields;
            // Cloned so that replacing entry 0 does not alter desc's array; only the ids listed in
            // the switch change that entry.
            int[] fieldTypes = desc.fieldTypes.clone();
            this.fieldTypes = fieldTypes;
            switch (type) {
                case 38913:
                case 38914:
                case 38922:
                    fieldTypes[0] = -1879048219;
                    break;
                case 38915:
                case 38916:
                case 38921:
                    fieldTypes[0] = -1879048218;
                    break;
                case 38917:
                case 38918:
                case 38923:
                    fieldTypes[0] = -1879048221;
                    break;
                case 38919:
                case 38920:
                    fieldTypes[0] = 2883584;
                    break;
                case 38924:
                case 38925:
                    fieldTypes[0] = -1879048201;
                    break;
            }
            this.fieldCount = this.fields.length;
        }
    }

    ClassDesc(Class type) throws StorageException {
        this.type = type;
        this.className = type.getName();
        this.id = DoorsTypeRegistry.typeIdOfName(type.getName());
        // Other ids leave fields null and fieldCount 0.
        if (this.id >= 36863 && this.id != 65535) {
            loadFields();
            this.fieldCount = fields.length;
        }
    }

    static void collectFields(Class cls, ArrayList  list) {
        Class superclass = cls.getSuperclass();
        if (superclass != null) {
            // Superclasses are walked first, so inherited fields come before the class's own
            // fields in the list.
            collectFields(superclass, list);
        }
        Field[] declaredFields = cls.getDeclaredFields();
        for (Field f : declaredFields) {
            int modifiers = f.getModifiers();
            // skip static and transient fields
            if ((modifiers & 136) == 0) {
                // Lets private fields be read and written reflectively.
                f.setAccessible(true);
                list.add(f);
            }
        }
    }

    public int getId() {
        return this.id;
    }

    void loadFields() throws StorageException {
        try {
            ArrayList  fieldList = new ArrayList ();
            collectFields(type, fieldList);
            int n = fieldList.size();
            this.fields = (Field[]) fieldList.toArray(new Field[n]);
            this.fieldTypes = new int[n];
            for (int i = 0; i < n; i++) {
                Field f = this.fields[i];
                int ft = DoorsTypeRegistry.typeIdOf(f.getType());
                this.fieldTypes[i] = ft;
            }
            this.constructor = type.getDeclaredConstructor(EMPTY_CLASSES);
            this.constructor.setAccessible(true);
        } catch (Exception x) {
            // Any failure, such as a missing no-argument constructor, is wrapped in a
            // StorageException together with 5 and the class.
            throw new StorageException(5, type, x);
        }
    }
}
