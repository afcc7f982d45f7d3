package data.sqlite.orm.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Small working replacement for the outside SQLite ORM (not served by any registry): its column
 * annotation. A field of an entity class that carries it becomes a column of the entity's table
 * (see BaseDao and a.a.a.a.d). The column name is the field name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface HttpHelper {
	/** The column is the table's primary key. */
	boolean primaryKey() default false;

	/** With primaryKey: SQLite assigns the key when the entity's key is 0 on insert. */
	boolean autoIncrement() default false;
}
