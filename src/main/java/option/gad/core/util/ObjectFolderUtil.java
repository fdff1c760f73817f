/*
 * Maps objects to and from ObjectFolder trees. createFolder writes a "type" node plus one text
 * node for each field carrying the given annotation. createObject builds an instance and reads the
 * nodes back by field name, and findChildFolders picks children by name. Values pass through
 * TypeConvertUtil in both directions, so a field round-trips only if its type converts to text and
 * back.
 */
package option.gad.core.util;

import com.kt.annotation.Reflectable;
import com.kt.util.StringUtil;
import com.kt.util.tree.ObjectFolder;
import com.kt.util.tree.ObjectNode;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import option.gad.core.dxo.TypeConvertUtil;

/**
 * オブジェクトとObjectFolderとを変換します。
 */
public class ObjectFolderUtil {

	/**
	 * objを名前nameのフォルダにします。<br>
	 * ノード"type"にクラスのReflectableの名前（なければクラス名）を、
	 * annotationの付いた各フィールドの値をその名前のノードに設定します。値がnullならノードを作りません。
	 */
	public static ObjectFolder createFolder(Object obj, String name, Class<? extends Annotation> annotation) {
		ObjectFolder folder = new ObjectFolder(name);
		Reflectable reflectable = obj.getClass().getAnnotation(Reflectable.class);
		// The "type" node takes the Reflectable name and passes the fully qualified class name to
		// emptyToDefault as the fallback.
		folder.setNode(new ObjectNode("type",
				StringUtil.emptyToDefault(reflectable == null ? null : reflectable.name(), obj.getClass().getName())));
		for (Field field : ReflectUtil.getFields(obj)) {
			if (field.isAnnotationPresent(annotation)) {
				String text = TypeConvertUtil.convertString(ReflectUtil.getFieldValue(obj, field));
				// When the converted text is null, no node is created, so on reading createObject
				// passes null text for that name to setConvertedValue.
				if (text != null) {
					folder.setNode(new ObjectNode(field.getName(), text));
				}
			}
		}
		return folder;
	}

	/**
	 * 名前nameの子フォルダを順に返します。
	 */
	public static List<ObjectFolder> findChildFolders(ObjectFolder folder, String name) {
		List<ObjectFolder> folders = new ArrayList<ObjectFolder>();
		for (ObjectFolder child : folder.getChildren()) {
			// Names are compared exactly, and matching children keep their order in the folder.
			if (child.getName().equals(name)) {
				folders.add(child);
			}
		}
		return folders;
	}

	/**
	 * clazzを生成し、annotationの付いた各フィールドに同名のノードの値を変換して設定します。
	 */
	public static <T> T createObject(Class<T> clazz, ObjectFolder folder, Class<? extends Annotation> annotation) {
		T object = ReflectUtil.newInstance(clazz);
		// This walks the fields of the requested class, whereas createFolder walks the fields of
		// the runtime class of the object.
		for (Field field : ClassInfoManager.getInstance().getClassInfo(clazz).getFields()) {
			if (field.isAnnotationPresent(annotation)) {
				StructUtil.setConvertedValue(object, field, ObjectNodeUtil.toString(folder.getNode(field.getName())));
			}
		}
		return object;
	}
}
