package iec.utils.sql;

/**
 * Implementations are called from the MyIECSQLDatabase constructor, before any subclass field
 * initializers have run.
 */
public interface MyIECSQLDataSource
{
	/**
	 * 获取数据库名字，建议以.db结尾，
	 * @return
	 */
	String getDatabaseName();
	/**
	 * 哪个属性作为主属性（设置非空约束，并且唯一）
	 * @return
	 */
	String getMainProperty();
	/**
	 * 其他属性值（主属性除外的属性，可以为数据库表而设置的UI中无用的id属性）
	 * @return
	 */
	String getSubPropertyAt(int index);
	/**
	 * 除主属性以外的其他属性的个数（可能包括了无用的属性如id属性等）
	 * @return
	 */
	int getSubPropertyCount();
	/**
	 * 表名
	 * @return
	 */
	String getTableName();
}
