/*
 * Keeps one SQLite table whose columns all hold text. The table has one unique, non-null key
 * column plus the subclass's sub-property columns, and rows are addressed by key value. The
 * constructor opens or creates the database file, then either creates the table or adds any
 * sub-property columns it lacks, so later calls can expect every listed column to exist. The
 * update methods write through putValue, which updates the row for a key or inserts one when none
 * exists. Reads fetch one column, all sub-property columns, or the key column of many rows, all
 * through the single shared myDataBase handle.
 */
package iec.utils.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库抽象层
 *
 */
public abstract class MyIECSQLDatabase implements MyIECSQLDataSource
{
	/**
	 * The key column is unique, so at most one row matches any key value; the delete, update and
	 * read methods rely on this.
	 */
	private static final String MAIN_PROPERTY_TYPE = "TEXT UNIQUE NOT NULL";
	private static final String OTHER_PROPERTY_TYPE = "TEXT";
	
	SQLiteDatabase myDataBase;
	
	public MyIECSQLDatabase(Context context)
	{
		super();
		// The abstract getters are first called here, inside the base constructor, so a subclass
		// must be able to answer them before its own fields are set.
		myDataBase = context.openOrCreateDatabase(getDatabaseName(), Context.MODE_PRIVATE, null);
		Cursor cursor = null;
		try {
			// LIMIT 0 returns no rows but still reports the table's columns; if the table is
			// missing, rawQuery throws, cursor stays null and the else branch creates the table.
			String sql = "SELECT * FROM " + getTableName() + " LIMIT 0";
			cursor = myDataBase.rawQuery(sql, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if(cursor != null && cursor.getColumnCount() > 0) {
			List<String> newColumns = new ArrayList<String>();
			int i;
			//数据库已经存在，检测是否添加新列
			for (i=0;i<getSubPropertyCount();i++) {
				// Each sub-property absent from the existing columns is queued; e.g. if the table
				// has k, a, b and the subclass now lists a, b, c, only c is added. Columns are
				// never removed here, and the key column is not checked.
				int index = cursor.getColumnIndex( getSubPropertyAt(i) );
				if (index == -1) {
					newColumns.add(getSubPropertyAt(i));
				}
			}
			cursor.close();
			//如果有新列添加
			if(newColumns.size() > 0) {
				String addColumnHead = "ALTER TABLE " + getTableName() + " ADD COLUMN ";
				String columnTypeTail = " " +  OTHER_PROPERTY_TYPE;
				for (i=0; i<newColumns.size(); i++) {
					try {
						// Each column is added by its own statement, so one failed ALTER does not
						// stop the rest; new columns go after the existing ones, leaving the key
						// as column 0.
						myDataBase.execSQL(addColumnHead + newColumns.get(i) + columnTypeTail);
					}
					catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		else {
			StringBuffer sqlStr = new StringBuffer();
			// The key column comes first, which lets getAllId read column 0 as the key; e.g. table
			// t with key k and sub-properties a, b gives CREATE TABLE t(k TEXT UNIQUE NOT NULL,a
			// TEXT,b TEXT);
			sqlStr.append("CREATE TABLE ").append(getTableName()).append("(");
			sqlStr.append(getMainProperty()).append(" ").append(MAIN_PROPERTY_TYPE);
			
			for (int i=0; i<getSubPropertyCount(); i++) {
				sqlStr.append(",");
				sqlStr.append(getSubPropertyAt(i)).append(" ").append(OTHER_PROPERTY_TYPE);
			}
			sqlStr.append(");");
			try {
				myDataBase.execSQL(sqlStr.toString());
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 清除数据库
	 */
	public void resetDatabase()
	{
		// Deletes every row but keeps the table and its columns.
		myDataBase.delete(getTableName(), null, null);
	}
	
	public boolean deleteDatas(String mainPrpt)
	{
		// Because the key is unique the count is 0 or 1, so true means the row existed and was
		// removed.
		int c = myDataBase.delete(getTableName(), getMainProperty()+"=?", new String[]{mainPrpt} );
		return c == 1;
	}
	
	public boolean deleteDatas(String[] mainPrpts)
	{
		if( mainPrpts != null && mainPrpts.length > 0)
		{//每个String之间是OR的关系
			// One placeholder per key, joined by OR, so the array itself serves as the arguments;
			// e.g. two keys give "k=? OR k=?". Returns true when at least one row was deleted.
			StringBuilder where = new StringBuilder();
			for (int i=0; i<mainPrpts.length; i++)
			{
				if( i > 0 )
					where.append(" OR ");
				where.append(getMainProperty()).append("=?");
			}
			int c = myDataBase.delete(getTableName(), where.toString(), mainPrpts);
			return c > 0;
		}
		return false;
	}
	/**
	 * 返回属性名在其他属性中的位置，找不到时返回-1
	 * @param columnName
	 * @return
	 */
	private int getIndexOfColumn(String columnName)
	{
		// Matches names exactly and case-sensitively among sub-properties only, so passing the key
		// column's name gives -1.
		for (int i=0; i<getSubPropertyCount(); i++) 
		{
			if( getSubPropertyAt(i).equals(columnName) )
			{
				return i;
			}
		}
		return -1;//not find
	}
	/**
	 * 更新某个属性的值，以主属性和属性名
	 * @param mainPrpt
	 * @param columnName
	 * @param data
	 * @return
	 */
	public boolean updateDatas(String mainPrpt, String columnName, String data)
	{
		int index = getIndexOfColumn(columnName);
		if( index >= 0 )
		{
			return updateDatas(mainPrpt, index, data);
		}
		else
		{
			return false;
		}
	}
	/**
	 * 更新某个属性的值，以主属性和属性位置
	 * @param mainPrpt
	 * @param index
	 * @param data
	 * @return
	 */
	public boolean updateDatas(String mainPrpt, int index, String data)
	{
		ContentValues cv = new ContentValues();
		// Null or empty data counts as nothing to write and returns false, so this cannot clear a
		// column; callers pass an index from 0 to getSubPropertyCount()-1.
		if( data != null && data.length() > 0 )
		{
			cv.put(getSubPropertyAt(index), data);
			return putValue(mainPrpt, cv);
		}
		return false;
	}
	/**
	 * 更新一条数据，以主属性为标签，如果主属性不存在，则添加一条
	 * @param mainPrpt
	 * @param datas
	 * @return
	 */
	public boolean updateDatas(String mainPrpt, String[] datas)
	{
		ContentValues cv = new ContentValues();
		int i = 0;
		// Values pair with sub-properties by position; extra entries are ignored, and null or
		// empty ones leave their columns unchanged on update or unset on insert. datas must not be
		// null.
		for (i=0; i<getSubPropertyCount() && i<datas.length; i++)
		{
			if( datas[i] != null && datas[i].length() > 0 )
			{
				cv.put(getSubPropertyAt(i), datas[i]);
			}
		}
		if( cv.size() > 0 )
		{
			return putValue(mainPrpt, cv);
		}
		return false;
	}
	
	private boolean putValue(String mainPrpt, ContentValues cv)
	{
		Cursor cursor = null;
		try {
			// A failed query leaves cursor null and falls through to the insert branch.
			cursor = myDataBase.query(getTableName(), null, getMainProperty()+"=?", new String[]{mainPrpt}, null, null, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}			
		if(cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 1)
		{//如果在记录中存在
			cursor.close();
			// True only when exactly one row changed, which the unique key ensures when the row
			// exists.
			int c = myDataBase.update(getTableName(), cv, getMainProperty()+"=?", new String[]{mainPrpt});
			return c ==  1;//更新成功
		}
		else
		{//记录中尚未存在，添加一条
			if( cursor != null )
			{
				cursor.close();
			}
			// The key is added only for inserts, so an update never rewrites the key column;
			// insert returns -1 on failure, e.g. a constraint violation.
			cv.put(getMainProperty(), mainPrpt);
			long rowId = myDataBase.insert(getTableName(), null, cv);
			return rowId != -1;//添加成功
		}
	}
	/**
	 * 根据主属性和输入属性名返回属性的value
	 * @param mainPrpt
	 * @param columnName
	 * @return
	 */
	public String getDataByMainPrpt(String mainPrpt, String columnName)
	{
		int index = getIndexOfColumn(columnName);
		if( index < 0 )
		{
			return null;
		}
		else
		{
			return getDataByMainPrpt(mainPrpt, index);
		}
	}
	/**
	 * 根据主属性和输入属性值位置返回属性的value
	 * @param mainPrpt
	 * @param index
	 * @return
	 */
	public String getDataByMainPrpt(String mainPrpt, int index) 
	{
		// Out-of-range indexes return null without querying.
		if( index < 0 || index >= getSubPropertyCount() )
		{
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = myDataBase.query(getTableName(), 
					new String[]{getSubPropertyAt(index)}, 
					getMainProperty()+"=?", 
					new String[]{ mainPrpt }, 
					null, null, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		String data = null;
		if(cursor != null )
		{
			if(cursor.moveToFirst())
			{
				// Only the first matching row is read; null also comes back when the key is
				// absent, the query fails or the stored value is NULL.
				data = cursor.getString(0);
			}
			cursor.close();
		}
		return data;
	}
	/**
	 * 根据主属性返回所有的属性值(不包括主属性)
	 * @param mainPrpt
	 * @return 返回null，或者所有的属性值
	 */
	public String[] getDataByMainPrpt(String mainPrpt) 
	{
		Cursor cursor = null;
		try {
			cursor = myDataBase.query(getTableName(), null, getMainProperty()+"=?", new String[]{mainPrpt}, null, null, null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		if(cursor != null && cursor.getCount() > 0 && cursor.getColumnCount() > 1)
		{//如果在记录中存在
			cursor.moveToFirst();
			String[] datas = new String[getSubPropertyCount()];
			StringBuffer be = new StringBuffer();
			be.append("(");
			boolean isNullDatas = true;
			for (int i=0; i<datas.length; i++)//每个属性的值，除了主属性
			{
				// Columns are looked up by name, so a sub-property missing from the table yields
				// null rather than an error.
				int index = cursor.getColumnIndex(getSubPropertyAt(i));
				if( index < 0 )
				{
					datas[i] = null;
				}
				else
				{
					datas[i] =  cursor.getString(index);
					// A row counts as empty when every value is NULL or the text "null" in any
					// case; it then returns null just as for a missing key.
					if( datas[i] != null && !"null".equalsIgnoreCase(datas[i]))
					{
						isNullDatas = false;
					}
				}
				be.append(getSubPropertyAt(i)).append(" = ").append(datas[i]);
				if( i < datas.length - 1 )
					be.append(", ");
			}
			be.append(")");
			cursor.close();
			if( isNullDatas )
			{//如果所有属性都是null或者“null”
				datas = null;
			}
			return datas;
		}
		else
		{//记录中尚未存在
			if( cursor != null )
			{
				cursor.close();
			}
			return null;
		}
		
	}
	/**
	 * 返回所有的主属性值
	 * @return
	 */
	public List<String> getAllId()
	{
		return getAllId(null, false);
	}
	
	public List<String> getAllId(String sortKey, boolean isAscend)
	{
		return getAllId(sortKey, isAscend, null, null);
	}
	/**
	 * 执行sql语句，selection后跟where，集合于一句sql中
	 * @param sortKey
	 * @param isAscend
	 * @param selection
	 * @param selectionArgs
	 * @return
	 */
	public List<String> getAllId(String sortKey, boolean isAscend, String selection, String[] selectionArgs)
	{
		List<String> ids = new ArrayList<String>();
		// E.g. sortKey "name" with isAscend true gives "name COLLATE NOCASE ASC"; a null or empty
		// key leaves the database's own order.
		String orderBy = null;
		if( sortKey != null && sortKey.length() > 0 )
		{
			if( isAscend )
			{
				orderBy = sortKey + " COLLATE NOCASE ASC";
			}
			else
			{
				orderBy = sortKey + " COLLATE NOCASE DESC";
			}
		}
		try {
			// An empty selection drops its arguments too, so every row is returned.
			if (selection == null || selection.length() == 0) {
				selection = null;
				selectionArgs = null;
			}
			Cursor cursor = myDataBase.query(getTableName(), null, selection, selectionArgs, null, null, orderBy);
			if( cursor != null )
			{
				// moveToFirst then moveToNext visits each row in order; column 0 is the key column
				// in tables created by this class.
				if(cursor.moveToFirst())
				{
					ids.add(cursor.getString(0));
				}
				while( cursor.moveToNext() )
				{
					ids.add( cursor.getString(0) );
				}
				cursor.close();
			}
		}
		catch (Exception e) {
			// On error, the ids gathered so far, possibly none, are still returned.
			e.printStackTrace();
		}
		return ids;
	}
	
	public void closeDB()
	{
		// A second call does nothing because the handle is already closed.
		if( myDataBase != null && myDataBase.isOpen() )
		{
			myDataBase.close();
		}
	}

	public boolean isOpen() {
		return myDataBase != null && myDataBase.isOpen();
	}

}
