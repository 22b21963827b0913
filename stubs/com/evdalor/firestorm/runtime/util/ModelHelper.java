/*
 * Stand-in for part of the FireStorm runtime (com.evdalor.firestorm.runtime.util), another
 * product that this source does not hold: only what this library calls.
 */
package com.evdalor.firestorm.runtime.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds model objects (package ...model, class M<Dto>) from DTOs (package ...dto) and writes
 * their changes back through the DAOs that the DaoFactory (package ...factory) creates.
 * A model holds its DTO's values in annotated fields, a copy of the values it was loaded with
 * (get_cf_orig_value) and a deletion mark (get_cf_delete).
 */
public class ModelHelper {

	private static IDGenerator idGenerator;

	/**
	 * The program hands in the generator of primary keys for new models.
	 */
	public static void setIdGenerator(IDGenerator generator) {
		idGenerator = generator;
	}

	public static Object buildModel(Object dto) throws Exception {
		String dtoName = dto.getClass().getName();
		String dtoPackage = dtoName.substring(0, dtoName.lastIndexOf('.'));
		String modelName = dtoPackage.substring(0, dtoPackage.lastIndexOf('.')) + ".model.M" + dto.getClass().getSimpleName();
		Object model = Class.forName(modelName).getDeclaredConstructor().newInstance();
		invoke(model, "setDto", dto);
		return model;
	}

	public static List buildModel(List dtoList) throws Exception {
		List<Object> ret = new ArrayList<Object>();
		for (Object dto : dtoList) {
			ret.add(buildModel(dto));
		}
		return ret;
	}

	/**
	 * Deletes a model marked for deletion, inserts a new one (one with no original copy; a zero
	 * primary key gets the next id for its table) or updates one whose values have changed.
	 */
	public static void applyUpdates(Object model) throws Exception {
		Object dto = invoke(model, "getDto");
		Object dao = getDao(dto.getClass());
		Object orig = invoke(model, "get_cf_orig_value");
		if ((Boolean) invoke(model, "get_cf_delete")) {
			if (orig != null) {
				invoke(dao, "delete", invoke(invoke(orig, "getDto"), "createPk"));
			}
			return;
		}
		if (orig == null) {
			Field key = getPrimaryKey(model.getClass());
			if (key != null && ((Number) key.get(model)).longValue() == 0) {
				long id = idGenerator.getNextId(model.getClass().getAnnotation(Table.class).name());
				if (key.getType() == long.class) {
					key.setLong(model, id);
				} else {
					key.setInt(model, (int) id);
				}
				dto = invoke(model, "getDto");
			}
			invoke(dao, "insert", dto);
		} else {
			Object origDto = invoke(orig, "getDto");
			if (dto.equals(origDto)) {
				return;
			}
			invoke(dao, "update", invoke(origDto, "createPk"), dto);
		}
		invoke(model, "createOrigCopy");
	}

	public static void applyUpdates(List modelList) throws Exception {
		for (Object model : modelList) {
			applyUpdates(model);
		}
	}

	/**
	 * Loads the children whose @ForeignKeyReference points at the model into its @ChildList field.
	 */
	public static List populateChildList(Object model, String fieldName) throws Exception {
		Field listField = getField(model.getClass(), fieldName);
		Class<?> childClass = (Class<?>) ((ParameterizedType) listField.getGenericType()).getActualTypeArguments()[0];
		Field reference = null;
		for (Field f : childClass.getDeclaredFields()) {
			if (f.isAnnotationPresent(ForeignKeyReference.class) && f.getType() == model.getClass()) {
				reference = f;
			}
		}
		String column = reference.getAnnotation(Column.class).name();
		Object dao = getDao(childClass.getMethod("getDto").getReturnType());
		Method find = dao.getClass().getMethod("findByDynamicWhere", String.class, Object[].class);
		Object key = getPrimaryKey(model.getClass()).get(model);
		List children = buildModel((List) invoke(dao, find, column + " = ?", new Object[] { key }));
		listField.set(model, children);
		return children;
	}

	public static void populateForeignKey(List modelList, String fieldName) throws Exception {
		for (Object model : modelList) {
			populateForeignKey(model, fieldName);
		}
	}

	/**
	 * Loads the model that the @ForeignKeyReference field's key field names.
	 */
	public static void populateForeignKey(Object model, String fieldName) throws Exception {
		Field reference = getField(model.getClass(), fieldName);
		Field keyField = getField(model.getClass(), reference.getAnnotation(ForeignKeyReference.class).keyField());
		Object key = keyField.get(model);
		Object refDto = null;
		if (((Number) key).longValue() != 0 || !reference.getAnnotation(ForeignKeyReference.class).nullable()) {
			Object dao = getDao(reference.getType().getMethod("getDto").getReturnType());
			refDto = invoke(dao, dao.getClass().getMethod("findByPrimaryKey", keyField.getType()), key);
		}
		reference.set(model, refDto == null ? null : buildModel(refDto));
	}

	/**
	 * Sets the @ForeignKeyReference field to refModel and its key field to refModel's key; when
	 * addToChildList is true the model is also added to refModel's @ChildList of its class.
	 */
	public static void populateForeignKey(Object model, String fieldName, Object refModel, boolean addToChildList) throws Exception {
		Field reference = getField(model.getClass(), fieldName);
		Field keyField = getField(model.getClass(), reference.getAnnotation(ForeignKeyReference.class).keyField());
		reference.set(model, refModel);
		keyField.set(model, getPrimaryKey(refModel.getClass()).get(refModel));
		if (addToChildList) {
			for (Field f : refModel.getClass().getDeclaredFields()) {
				if (f.isAnnotationPresent(ChildList.class)
						&& ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[0] == model.getClass()) {
					f.setAccessible(true);
					((List) f.get(refModel)).add(model);
				}
			}
		}
	}

	/**
	 * @return the single @PrimaryKey field of a model class, or null for a compound key
	 */
	private static Field getPrimaryKey(Class<?> modelClass) {
		Field ret = null;
		for (Field f : modelClass.getDeclaredFields()) {
			if (f.isAnnotationPresent(PrimaryKey.class)) {
				if (ret != null) {
					return null;
				}
				ret = f;
			}
		}
		ret.setAccessible(true);
		return ret;
	}

	private static Field getField(Class<?> c, String name) throws NoSuchFieldException {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/**
	 * @return the DAO of a DTO class, from DaoFactory.create<Dto>Dao()
	 */
	private static Object getDao(Class<?> dtoClass) throws Exception {
		String dtoPackage = dtoClass.getPackage().getName();
		String factoryName = dtoPackage.substring(0, dtoPackage.lastIndexOf('.')) + ".factory.DaoFactory";
		return invoke(null, Class.forName(factoryName).getMethod("create" + dtoClass.getSimpleName() + "Dao"));
	}

	private static Object invoke(Object target, String methodName, Object... args) throws Exception {
		for (Method m : target.getClass().getMethods()) {
			if (m.getName().equals(methodName) && m.getParameterTypes().length == args.length && !m.isBridge()
					&& (args.length == 0 || m.getParameterTypes()[0].isInstance(args[0]))) {
				return invoke(target, m, args);
			}
		}
		throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
	}

	private static Object invoke(Object target, Method m, Object... args) throws Exception {
		try {
			return m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw (e.getCause() instanceof Exception) ? (Exception) e.getCause() : e;
		}
	}
}
