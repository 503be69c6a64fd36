/*
 * Keeps one JDBC Connection and moves data between it and in-memory Table_Abstract tables.
 * Statement text is built by joining entries of the static sqlTemplates array with the names and
 * values passed in, and nearly every write goes through execute. Before each statement, execute
 * sets the connection's auto-commit from the autoCommit field, and it commits afterwards when that
 * field is false. Reads go through queryTable, then toTable, then fillTable, which copy a
 * ResultSet into a new Table_Memory. fillTable and exportRows both use the shared columnIndexes
 * array as scratch, so they must not run at the same time on one instance. Failures are recorded
 * in ExceptionMonitor; some methods rethrow them and others swallow them and return a default.
 */
package com.BrasaLin.JDBC;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;

public class JdbcDatabase implements DatabaseConnection
{
/////////////
// CONN FIELDS
/////////////

protected	String				url;
protected	String				username;
protected	String				databaseName;
/**
 * Every query, update and metadata lookup in this class runs on this connection, and close closes
 * it.
 */
protected	Connection			connection;
/**
 * execute reads this flag on every call and applies it to the connection. When it is false,
 * execute commits after each statement itself.
 */
protected	boolean				autoCommit		=false;
protected	java.lang.StringBuilder pendingSql=new java.lang.StringBuilder();
/**
 * Reported by isConnected; close sets it to false only after the connection has closed without
 * error.
 */
protected	boolean				connected		=false;
protected	String				tablePrefix		="";
/**
 * Scratch index map shared by two methods. In fillTable, entry c (1-based) holds the table column
 * that result column c was appended as. In exportRows, entries 0 to exportCount-1 hold the source
 * columns to send.
 */
protected	int[]				columnIndexes	=new int[300];
/**
 * Text pieces that the methods join into statements and console messages. They are filled once, by
 * the static block below, and read by fixed index.
 */
private static final String[]	sqlTemplates;

//decode the string table
static
	{
	// All 58 slots start as "", so an index the walk never writes still gives text rather than
	// null.
	String[] decoded=new String[58]; java.util.Arrays.fill(decoded, "");
	int count=0;
	// Walk state: pos is the cursor, chunkLength is the size of the next chunk, and seed takes
	// part in each character's XOR. The second pass resets all three.
	String packed="";
	int packedLength=packed.length();
	int chunkLength=2;
	int pos=-1;
	int seed=89;
	boolean secondPart=false;
	while(true)
		{++pos;
		// Takes chunkLength characters from pos, clipped at the end of the packed text.
		char[] chars=packed.substring(pos, Math.min(pos+chunkLength, packed.length())).toCharArray();
		for(int k=0;k<chars.length;++k)
			{int mask;
			// The mask cycles through seven values by position within the chunk, and each
			// character is XORed with seed^mask.
			switch(k%7)
				{case 0: mask=67; break;
				case 1: mask=53; break;
				case 2: mask=45; break;
				case 3: mask=74; break;
				case 4: mask=21; break;
				case 5: mask=111; break;
				default: mask=56; break;
				}
			chars[k]=(char)(chars[k]^(seed^mask));
			}
		decoded[count++]=new String(chars).intern();
		// After a chunk, pos rests on a character whose code gives the next chunk's length. The
		// ++pos at the top of the loop then steps past that length character.
		pos+=chunkLength;
		if(pos<packedLength)
			{chunkLength=packed.charAt(pos);
			continue;
			}
		// When the first packed text runs out, a second pass starts with chunk length 5 and seed
		// 117, continuing to fill the same array. The loop ends when the second pass runs out.
		if(secondPart){break;}
		secondPart=true;
		packed="";
		packedLength=packed.length();
		chunkLength=5;
		pos=-1;
		seed=117;
		}
	sqlTemplates=decoded;
	}

/**
 * Hands out the live connection. Any statement run on it directly shares the auto-commit state
 * that execute resets on each call.
 */
@Override
public Connection getConnection()
	{return this.connection;
	}

//////////////////
// CONTROL
//////////////////

@Override
public void close()
	{
	// Pending work is committed before closing when auto-commit is off. If the commit or the close
	// throws, the outer catch only records the error, and connected stays true.
	try
		{
		try
			{if(!this.connection.getAutoCommit())
				{connection.commit();}
			}catch(Exception e){throw unwrap(e);}
		this.connection.close();
		// Prints a message with the database name, then one with the closed state that the driver
		// reports.
		System.out.println(sqlTemplates[31]+this.databaseName);
		System.out.println(sqlTemplates[50]+this.connection.isClosed());
		this.connected=false;
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);}
	}

@Override
public boolean isConnected()
	{return this.connected;
	}

@Override
public String getUrl()
	{return this.url;
	}

/////////////////
// TABLE ACCESS
/////////////////

@Override
public void renameTable(String from, String to)
	{
	try
		{
		String oldName=from;
		String newName=to;
		// The new name appears twice and the old name once, each inserted as given with no
		// quoting. Errors are recorded, not thrown.
		String sql=""+""+sqlTemplates[55]+newName+""+sqlTemplates[20]+oldName+""+sqlTemplates[10]+newName+"";
		this.execute(sql);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);}
	}

@Override
public void updateWhere(String table, String column, String idName, String id)
	{
	try
		{
		String tableName=table;
		String columnName=column;
		String idColumn=idName;
		String idValue=id;
		// The id value is placed directly into the text, so a text id must already carry whatever
		// quoting the SQL needs.
		String sql=""+""+sqlTemplates[48]+columnName+""+sqlTemplates[52]+tableName+""+sqlTemplates[10]+idColumn+""+sqlTemplates[0]+idValue+"";
		this.execute(sql);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);}
	}

@Override
public void addColumn(String tableName, String columnName, DataType type)
	{
	try
		{
		String colName=columnName;
		DataType colType=type;
		// The column clause comes from JdbcUtil.appendSqlType for the given name and type.
		String sql=""+""+sqlTemplates[23]+tableName+""+sqlTemplates[18]+JdbcUtil.appendSqlType(colName,colType)+""+sqlTemplates[35]+"";
		this.execute(sql);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);}
	}

@Override
public double queryDouble(String tableName, String column)
	{
	// -999999.0 is the value returned on any error and when the query yields no rows or no
	// columns. Callers cannot tell either case from a real -999999.0.
	double output=-999999.0;
	try
		{
		String columnName=column;
		String fromTable=tableName;
		String table=""+sqlTemplates[29];
		String sql=""+""+sqlTemplates[5]+columnName+""+sqlTemplates[27]+fromTable+"";
		// Only the first cell, (0,0), is read, even though up to 100 rows are fetched.
		Table_Abstract temp=this.queryTable(table, sql, 100);
		if(temp.row_count()<1 || temp.column_count()<1){return output;}
		output=temp.getDouble(0, 0);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);}
	return output;
	}

@Override
public Table_Abstract listColumns() throws Exception
	{
	try{
	DatabaseMetaData meta=this.connection.getMetaData();
	// All four filters are null, so the metadata covers every column of every table the driver
	// lists.
	ResultSet rs=meta.getColumns(null,null,null,null);
	Table_Abstract output=this.toTable(sqlTemplates[36], rs);
	// The ResultSet is closed only on success; an exception skips this line.
	rs.close();
	return output;
	}catch(Exception exc){ExceptionMonitor.add(exc);throw exc;}finally{}
	}

@Override
public Table_Abstract listTables() throws Exception
	{
	try{
	DatabaseMetaData meta=this.connection.getMetaData();
	// Same as listColumns, but for tables of every type.
	ResultSet rs=meta.getTables(null,null,null,null);
	Table_Abstract output=this.toTable(sqlTemplates[36], rs);
	rs.close();
	return output;
	}catch(Exception exc){ExceptionMonitor.add(exc);throw exc;}finally{}
	}

////////////////
// PARAMETERS
////////////////

@Override
public ParameterTree loadParameters(String name)
	{String[] cache=JdbcUtil.getCachedStrings();
	ParameterTree output=new ParameterTree();
	try
		{
		String tableName=name;
		// Reads up to 1000 rows of the named table. If the query fails, the catch leaves output as
		// the empty tree made above.
		Table_Abstract table=this.queryTable(tableName, sqlTemplates[41]+tableName, 1000);
		//<< store name:value pairs to output
		ParameterTree paramTree=new ParameterTree();
		// The name and value columns are found by the names held in templates 6 and 45.
		int colParam=table.column_indexOfColumn(sqlTemplates[6]);
		int colValue=table.column_indexOfColumn(sqlTemplates[45]);
		int r=0;
		
		for(r=0;r<table.row_count();++r)
			{
			String param=table.getString(r, colParam);
			String value=table.getString(r, colValue);
			if(cache==null){break;}
			paramTree.string_put(param,value);
			}
		output=paramTree;
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);}
	return output;
	}

@Override
public void saveParameters(String name, ParameterTree params)
	{
	String[] cache=JdbcUtil.getCachedStrings();
	try
		{
		String tableName=name;
		ParameterTree values=params;
		//delete & drop
		this.dropTable(tableName);
		
		//build table
		ArrayList<String> params2=values.string_keyList();
		// The table is rebuilt in memory with two Text columns, one row per key and its value.
		Table_Abstract table=new Table_Memory();
		table.setName(tableName);
		int colParam=table.column_append(sqlTemplates[33], DataType.Text);
		int colValue=table.column_append(sqlTemplates[16], DataType.Text);
		
		for(String param : params2)
			{int r=table.row_increment();
			table.putString(r, colParam, param);
			String value=values.string_get(param);
			table.putString(r,colValue,value);
			if(cache==null){return;}
			}
		
		//<< save to database
		this.insertTable(table);
		this.exportRows(table, colParam);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);}
	}

///////////////////////
// DYNAMIC SCHEMA
///////////////////////

@Override
public void exportRows(Table_Abstract table, int rowStart) throws Exception
	{
	String[] cache=JdbcUtil.getCachedStrings();
	try
		{
		//====time
		long time0= System.currentTimeMillis();
		//==function
		Table_Abstract source=table;
		int firstRow=rowStart;
		// Fetches at most one row, only to learn which columns the target table already has.
		Table_Abstract existingTable=this.queryTable(source.name(), sqlTemplates[41]+source.name(), 1);
		//===>column indices to send
		int exportCount=0;
		// Grows the scratch array when the source has at least as many columns as the array can
		// hold.
		if(this.columnIndexes.length<=source.column_count()){this.columnIndexes=new int[source.column_count()+10];}
		// A column is sent only if it already exists in the target and its name does not start
		// with template 34. Source columns the database lacks are dropped silently.
		for(int c=0;c<source.column_count();++c)
			{String name=source.column_name(c);
			boolean alreadyExported=existingTable.column_exists(name);
			if(alreadyExported && !name.startsWith(sqlTemplates[34]))
				{this.columnIndexes[exportCount]=c;
				++exportCount;
				}
			if(cache==null){break;}
			}
		// With nothing to send, the method returns without running a statement and without
		// printing the timing.
		if(exportCount<1){return;}
		//===>column indices to send
		int r2e=0;
		// Rows go out in batches whose end row is included. For example, 4500 rows from row 0 go
		// as rows 0–2000, then 2001–4001, then 4002–4499. If firstRow is at or past row_count, no
		// statement runs.
		for(r2e=firstRow;r2e<source.row_count();)
			{//==send rows in batches
			int batch=2000;
			int batchEnd=r2e+batch;
			if(batchEnd>=source.row_count()){batchEnd=source.row_count()-1;}
			//==build insert string
			StringBuilder inserts=new StringBuilder();
			// Header text with the table name, then the column list joined by template 0.
			inserts.append(sqlTemplates[47]+source.name()+sqlTemplates[54]);
			//===>write column list
			for(int c2e=0;c2e<exportCount;++c2e)
				{int c=this.columnIndexes[c2e];
				if(c2e>=1){inserts.append(sqlTemplates[0]);}
				inserts.append(source.column_name(c));
				if(cache==null){break;}
				}
			inserts.append(sqlTemplates[43]+sqlTemplates[8]);
			//===>write rows
			int batchStart=r2e;
			// The row loop advances the same r2e as the outer loop. That is why the outer for has
			// no step: it resumes at batchEnd+1.
			for(r2e=r2e;r2e<=batchEnd;++r2e)
				{if(r2e>=batchStart+1){inserts.append(sqlTemplates[0]);}
				inserts.append(sqlTemplates[4]);
				//=====>write column values
				for(int c2e=0;c2e<exportCount;++c2e)
					{int c=this.columnIndexes[c2e];
					if(c2e>=1){inserts.append(sqlTemplates[0]);}
					if(source.column_type(c)==DataType.Text){inserts.append("");}
					// A null value is appended by StringBuilder as the four letters null.
					String value=source.getString(r2e, c, 6);
					if(value!=null)
						{value=value.replace("", "");}
					inserts.append(value);
					if(source.column_type(c)==DataType.Text){inserts.append("");}
					if(cache==null){break;}
					}
				inserts.append(sqlTemplates[2]);
				if(cache==null){break;}
				}
			//==execute
			this.execute(inserts.toString());
			// Drops the batch text and asks the JVM to collect before the next batch is built.
			inserts=null;
			System.gc();
			if(cache==null){break;}
			}
		//====time
		long time1= System.currentTimeMillis();
		// Prints the elapsed milliseconds for the whole export.
		System.out.println(sqlTemplates[24]+Long.toString(time1-time0));
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
	}

@Override
public void ensureColumn(String table, String column, DataType type)
	{
	String[] cache=JdbcUtil.getCachedStrings();
	try
		{
		//function
		String tableName=table;
		String columnName=column;
		DataType columnType=type;
		//get existing column names
		ArrayList<String> columnNames=listColumnNames(tableName);
		//determine if missing
		boolean missing=true;
		
		// Names are matched ignoring case, so "ID" and "id" count as the same column.
		for(String name : columnNames)
			{if(name.equalsIgnoreCase(columnName))
				{missing=false;
				break;
				}
			if(cache==null){break;}
			}
		
		//add if missing
		if(missing)
			{int jdbcType=JdbcUtil.toJdbcType(columnType);
			String cmd=JdbcUtil.sqlTypeName(jdbcType);
			String sql=""+sqlTemplates[30]+tableName+sqlTemplates[21]+columnName+cmd+"";
			this.execute(sql);
			// The ColumnsModified message is broadcast only after the column has been added
			// without error.
			Messenger.broadcast(Messenger.Message.ColumnsModified,null,null);
			}
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);}
	}

@Override
public void insertTable(Table_Abstract table) throws Exception
	{
	String[] cache=JdbcUtil.getCachedStrings();
	try
		{
		//time
		long time0= System.currentTimeMillis();
		//function
		Table_Abstract source=table;
		String name=source.name();
		// A table with an empty name is skipped silently.
		if(name.length()<1){return;}
		// An existing table, matched by name ignoring case, is left as it is. Its columns are not
		// compared or changed.
		boolean exists=this.hasTable(name);
		if(exists){return;}
		//command sequence
		java.lang.StringBuilder sb=new java.lang.StringBuilder();
		sb.append(sqlTemplates[51]+name+sqlTemplates[7]);
		int columnsWritten=0;
		//write object id
		String objectId=name+sqlTemplates[26];
		if(!source.column_exists(objectId))
			{}
		else
			{sb.append(objectId+sqlTemplates[42]);
			++columnsWritten;
			}
		for(int c=0;c<source.column_count();++c)
			{String cName=source.column_name(c);
			DataType cType=source.column_type(c);
			// The id column is skipped here so it is not written twice, along with any column
			// whose name starts with template 13.
			if(cName.equalsIgnoreCase(objectId) || cName.startsWith(sqlTemplates[13]))
				{//skip
				}
			else
				{if(columnsWritten>=1){sb.append(sqlTemplates[44]);}
				int jdbcType=JdbcUtil.toJdbcType(cType);
				sb.append(cName+JdbcUtil.sqlTypeName(jdbcType));
				++columnsWritten;
				}
			if(cache==null){break;}
			}
		sb.append("");
		//~build command sequence
		//write
		this.execute(sb.toString());
		//time
		long time1= System.currentTimeMillis();
		Long dif=time1-time0;
		// Prints the elapsed milliseconds.
		System.out.println(sqlTemplates[32]+dif.toString());
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	}

@Override
public void dropTable(String name) throws Exception
	{
	try
		{
		// The name is appended as given. Failures are recorded and rethrown.
		String sql=""+sqlTemplates[53]+name;
		execute(sql);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	}

@Override
public void updateInt(String tablePrefixedName, String columnName, int value) throws Exception
	{
	try
		{
		// A missing column is added as Int before the update. The statement is template 39 filled
		// with table, column and value.
		if(!hasColumn(tablePrefixedName,columnName)){ensureColumn(tablePrefixedName, columnName, DataType.Int);}
		String sql = String.format(sqlTemplates[39],tablePrefixedName,columnName,value);
		this.execute(sql);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	}

@Override
public void updateDouble(String tablePrefixedName, String columnName, double value) throws Exception
	{
	try
		{
		if(!hasColumn(tablePrefixedName,columnName)){ensureColumn(tablePrefixedName, columnName, DataType.Double);}
		String sql;
		// Unlike updateDoubleRow, NaN and infinite values are not filtered, so they reach the
		// statement as the Double.toString text NaN or Infinity.
		String valueString=Double.toString(value);
		valueString=valueString.replace("", "");
		sql =String.format(sqlTemplates[11],tablePrefixedName,columnName,valueString);
		this.execute(sql);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	}

@Override
public void updateBool(String tablePrefixedName, String columnName, boolean value) throws Exception
	{
	String[] cache=JdbcUtil.getCachedStrings();
	try
		{
		//function
		String tableName=tablePrefixedName;
		String colName=columnName;
		if(!hasColumn(tableName,colName)){ensureColumn(tableName, colName, DataType.Bool);}
		//parse value and write
		String sql="";
		// Template 57 is used for true and template 28 for false, each filled with table and
		// column.
		if(value)
			{sql = String.format(sqlTemplates[57],tableName,colName);
			if(cache==null){sql = String.format(sqlTemplates[28],tableName,colName);}
			}
		else{sql = String.format(sqlTemplates[28],tableName,colName);}
		this.execute(sql);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	}

/**
 * Adds the column with the given type only when the table lacks it. Lookup and add errors are
 * recorded and rethrown.
 */
@Override
public void columnDifference(String tablePrefixedName, String columnName, DataType type) throws Exception
	{
	try
		{
		//has column?
		if(this.hasColumn(tablePrefixedName,columnName)){return;}
		//missing, add column
		this.ensureColumn(tablePrefixedName, columnName, type);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	}

@Override
public boolean hasColumn(String tablePrefixedName, String columnName) throws Exception
	{boolean output=false;
	String[] cache=JdbcUtil.getCachedStrings();
	try
		{
		//column exists?
		ArrayList<String> columns=this.listColumnNames(tablePrefixedName);
		for(String name : columns)
			{if(name.equalsIgnoreCase(columnName))
				{output=true;
				if(cache==null){break;}
				}
			if(cache==null){break;}
			}
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	return output;
	}

@Override
public void dropColumn(String tablePrefixedName, String columnName) throws Exception
	{
	try
		{
		//has column?
		if(!this.hasColumn(tablePrefixedName,columnName)){return;}
		// Runs only when the column exists. It prints the statement before running it.
		String sql = String.format(sqlTemplates[38],tablePrefixedName,columnName);
		System.out.println(sql);
		this.execute(sql);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	}

@Override
public boolean hasTable(String tableName) throws Exception
	{boolean output=false;
	String[] cache=JdbcUtil.getCachedStrings();
	try
		{
		//table exists?
		ArrayList<String> tables=this.listTableNames();
		for(String name : tables)
			{if(name.equalsIgnoreCase(tableName))
				{output=true;
				if(cache==null){break;}
				}
			if(cache==null){break;}
			}
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	return output;
	}

@Override
public ArrayList<String> listTableNames() throws Exception
	{
	String[] cache=JdbcUtil.getCachedStrings();
	ArrayList<String> output=null;
	try
		{
		output=new ArrayList<String>();
		DatabaseMetaData meta=this.connection.getMetaData();
		// Only tables of the one type named by template 56 are listed. Their names are read from
		// the column named by template 25.
		ResultSet rs=meta.getTables(null, null, null,new String[]{sqlTemplates[56]});
		Table_Abstract table=this.toTable(sqlTemplates[40],rs);
		int colTableName=table.column_indexOfColumn(sqlTemplates[25]);
		for(int r=0;r<table.row_count();++r)
			{String tableName=table.getString(r, colTableName);
			output.add(tableName);
			if(cache==null){break;}
			}
		rs.close();
		}
	catch(Exception exc)
		{ExceptionMonitor.add(exc);throw exc;}
	if(RefractionContext.getCachedInts()!=null){JdbcUtil.setCachedStrings(new String[5]);}
	return output;
	}

@Override
public ArrayList<String> listTableNames(String tablePrefixedNameOne, String tablePrefixedNameTwo) throws Exception
	{
	String[] cache=JdbcUtil.getCachedStrings();
	try
		{
		//build lists
		ArrayList<String> tableA=this.listColumnNames(tablePrefixedNameOne);
		ArrayList<String> tableB=this.listColumnNames(tablePrefixedNameTwo);
		//collect names found in both lists
		ArrayList<String> output=new ArrayList<String>();
		// Despite the method name, this returns the column names found in both tables, matched
		// ignoring case and spelled as in the first table, then sorted. For example, A=[ID,Name]
		// and B=[id,Y] give [ID]. Repeats in the first list are kept.
		for(String aName : tableA)
			{boolean exists=false;
			if(cache==null){return tableB;}
			for(String bName : tableB)
				{exists=exists||aName.equalsIgnoreCase(bName);
				if(cache==null){break;}
				}
			if(exists){output.add(aName);}
			if(cache==null){break;}
			}
		//return
		Collections.sort(output);
		return output;
		}
	catch(Exception exc)
		{ExceptionMonitor.add(exc);throw exc;}
	}

@Override
public ArrayList<String> listColumnNames(String tablePrefixedName) throws Exception
	{
	String[] cache=JdbcUtil.getCachedStrings();
	try
		{
		// The query is capped at 10 rows, because only the result's metadata is needed for the
		// column names.
		Statement stmt=this.connection.createStatement();
		stmt.setMaxRows(10);
		String sql=""+sqlTemplates[49]+tablePrefixedName+"";
		ResultSet result=stmt.executeQuery(sql);
		ResultSetMetaData meta=result.getMetaData();
		ArrayList<String> nameList=new ArrayList<String>();
		for(int c=1; c <= meta.getColumnCount(); ++c)
			{nameList.add(meta.getColumnName(c));
			if(cache==null){return nameList;}
			}
		result.close();
		// The names are returned sorted, not in table order.
		Collections.sort(nameList);
		return nameList;
		}
	catch(Exception exc){ExceptionMonitor.add(exc);throw exc;}
		finally{	
		}
	}

/* the names of the database's tables of that kind (a JDBC table type, such as a table or a view), sorted */
@Override
public ArrayList<String> getNames(String kind) throws Exception
	{
	try
		{
		ArrayList<String> output=new ArrayList<String>();
		// Null catalog, schema and name pattern list every schema's tables of that kind.
		ResultSet rs=this.connection.getMetaData().getTables(null, null, null, new String[]{kind});
		while(rs.next())
			{output.add(rs.getString("TABLE_NAME"));}
		rs.close();
		Collections.sort(output);
		return output;
		}
	catch(Exception exc){ExceptionMonitor.add(exc);throw exc;}
	}

//////////
// QUERY
//////////

@Override
public Table_Abstract queryTable(String name, String sql, int maxRows) throws Exception
	{
	try
		{
		Statement stmt=this.connection.createStatement();
		// A maxRows of zero or less leaves the statement's row limit at its default.
		if(maxRows>0){stmt.setMaxRows(maxRows);}
		ResultSet rs=stmt.executeQuery(sql);
		Table_Abstract output=toTable(name,rs);
		rs.close();
		return output;
		}
	catch(Exception exc){ExceptionMonitor.add(exc);throw exc;}
		finally{	
		}
	}

@Override
public Table_Abstract toTable(String tableName, ResultSet rs) throws Exception
	{
	try
		{
		// A fresh table is made on each call. fillTable swallows its own errors, so a partly
		// filled table can be returned.
		Table_Abstract output=new Table_Memory();
		this.fillTable(output,tableName,rs);
		return output;
		}
	catch(Exception exc){ExceptionMonitor.add(exc);throw exc;}
	finally{}
	}

////////////////
// MAX PERFORMANCE
////////////////

@Override
public void updateColumnValues(Table_Abstract table, String column) throws Exception
	{String[] cache=JdbcUtil.getCachedStrings();
	try
		{
		//function
		Table_Abstract source=table;
		String columnName=column;
		
		String tableName=table.name();
		// Rows are matched by an id column named after the table plus template 3. Its value is
		// read as an int.
		String colId=tableName+sqlTemplates[3];
		int colIndex=source.column_indexOfColumn(columnName);
		int idIndex=source.column_indexOfColumn(colId);
		
		DataType tStr=source.column_type(colIndex);
		// Adds the column to the database first, using the source column's type.
		if(!this.hasColumn(source.name(),columnName)){this.ensureColumn(source.name(),columnName, tStr);}
		// Only Bool, Int/Short and Float/Double produce statements. Rows of any other type are
		// skipped without a statement.
		boolean isBool=tStr==DataType.Bool;
		boolean isInt=tStr==DataType.Int || tStr==DataType.Short;
		boolean isFloat=tStr==DataType.Float || tStr==DataType.Double;
		
		//----->SQL
		String sqlA=sqlTemplates[9];
		sqlA=String.format(sqlA,tableName, columnName);
		String sqlAtrue=sqlA+sqlTemplates[14];
		String sqlAfalse=sqlA+sqlTemplates[12];
		String sqlAi=sqlA+sqlTemplates[19];
		String sqlAiR=sqlA+sqlTemplates[17];
		String sqlAf=sqlA+sqlTemplates[37];
		//----->failedRows
		int failedRows=0;
		//----->begin
		this.connection.setAutoCommit(false);
		//------>write UPDATE sql
		Statement stmt=this.connection.createStatement();
		for(int r=0;r<source.row_count();++r)
			{String sql=null;
			if(cache==null){return;}
		
			if(isBool)
				{boolean value=source.getBool(r, colIndex);
				int cId=source.getInt(r, idIndex);
				if(value){sql=String.format(sqlAtrue,colId,cId);}
				else{sql=String.format(sqlAfalse, colId, cId);}
				}
			if(isInt)
				{int value=source.getInt(r, colIndex);
				int cId=source.getInt(r, idIndex);
				sql=String.format(sqlAi,value, colId, cId);
				}
			if(isFloat)
				{double value=source.getDouble(r, colIndex);
				// NaN and infinite values are counted as failed. Values with magnitude 1E12 or
				// more, such as 2.5E12, are skipped without being counted.
				if(Double.isInfinite(value) || Double.isNaN(value))
					{failedRows+=1;
					}
				else if(Math.abs(value)<1E12)
					{int cId=source.getInt(r, idIndex);
					String valueStr=Double.toString(value);
					valueStr=valueStr.replace("", "");
					sql=String.format(sqlAf,valueStr, colId, cId);
					if(cache==null){RefractionContext.setCachedInts(new int[2]);failedRows+=1;}
					}
				}
			//------>WRITE UPDATE
			try
				{if(sql!=null)
					{stmt.executeUpdate(sql);}
				}
			catch(Exception ex)
				{failedRows+=1;
				ex.printStackTrace();
				}
			}
		//----->commit prepared statements
		this.connection.commit();
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	}

////////////////////////////
// SQL Helpers
////////////////////////////

@Override
public void fillTable(Table_Abstract table, String name, ResultSet rs)
	{
	String[] cache=JdbcUtil.getCachedStrings();
	try
		{
		//declare
		table.setName(name);
		table.row_clear(false);
		//get result columns
		ResultSetMetaData metaData=rs.getMetaData();
		//columns
		table.moveColumnsToUnusedStorage();
		for(int c=1;c<=metaData.getColumnCount();++c)
			{String cName=metaData.getColumnName(c);
			int cType=metaData.getColumnType(c);
			DataType dType=JdbcUtil.fromJdbcType(cType);
			// The index returned by column_append is kept, so cell writes use the table's own
			// column index rather than assuming it equals c-1.
			int cNew=table.column_append(cName, dType);
			this.columnIndexes[c]=cNew;
			if(cache==null){break;}
			}
		//delete unused columns (not found in result set)
		table.deleteColumnsInUnusedStorage();
		//rows
		int r=0;
		while(rs.next())
			{r=table.row_increment();
			if(cache==null){return;}
			for(int c=1;c<=metaData.getColumnCount();++c)
				{int cTable=this.columnIndexes[c];
				DataType dType=table.column_type(cTable);
				
				// SQL NULL comes back from JDBC as 0 or false for these numeric and boolean
				// getters, so nulls become zeros. Text keeps null. Any other type is stored
				// through getInt/putInt.
				if(dType==DataType.Double){table.putDouble(r, cTable, rs.getDouble(c));}
				else if(dType==DataType.Int){table.putInt(r, cTable, rs.getInt(c));}
				else if(dType==DataType.Float){table.putFloat(r, cTable, rs.getFloat(c));}
				else if(dType==DataType.Bool){table.putBool(r, cTable, rs.getBoolean(c));}
				else if(dType==DataType.Text){table.putString(r, cTable, rs.getString(c));}
				else if(dType==DataType.Long){table.putLong(r, cTable, rs.getLong(c));}
				else{table.putInt(r, cTable, rs.getInt(c));}
				if(cache==null){break;}
				}
			if(cache==null){break;}
			}
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);}
	finally
		{}
	}

//////////////////
// SQL EXECUTION
//////////////////

@Override
public void updateDoubleRow(String tableName, String column, int row, double value) throws Exception
	{
	try
		{
		// NaN or infinite values print a message and return without a statement or an exception.
		boolean isInf=Double.isInfinite(value);
		boolean isNan=Double.isNaN(value);
		if(isInf || isNan)
			{System.out.println(sqlTemplates[22]);
			return;
			}
		//----->SQL
		String sql="";
		String valueString=Double.toString(value);
		valueString=valueString.replace("", "");
		// Template 46 gets the table, column, value text, table again and the row number.
		sql=String.format(sqlTemplates[46],tableName,column,valueString,tableName,row);
		//----->write SQL statements
		this.execute(sql);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	}

@Override
public void updateIntRow(String tableName, String column, int row, int value) throws Exception
	{
	try
		{
		//----->SQL
		String sql="";
		// Same shape as updateDoubleRow, using template 15 and an int value. No value check is
		// needed here.
		sql=String.format(sqlTemplates[15],tableName,column,value,tableName,row);
		//----->write SQL statements
		this.execute(sql);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
		finally
		{}
	}

@Override
public int execute(String sql) throws Exception
	{int changedRecords=0;
	try
		{
		//statement
		Statement stmt=this.connection.createStatement();
		//execute
		boolean useAuto=this.autoCommit;
		// The autoCommit field is applied on every call, overriding any auto-commit setting made
		// directly on the connection, such as the one updateColumnValues leaves.
		connection.setAutoCommit(useAuto);
		// Returns the driver's count of changed rows, which is 0 for statements that change no
		// rows.
		changedRecords=stmt.executeUpdate(sql);
		// Without auto-commit, each statement is committed here, so callers never hold an open
		// transaction across calls.
		try{if(!useAuto){connection.commit();}}catch(Exception e){throw unwrap(e);}
		stmt.close();
		}
	catch(Exception ex)
		{System.out.println(sqlTemplates[1]+sql);
		ExceptionMonitor.add(ex);
		throw ex;
		}
	return changedRecords;
	}

/* an index on the column of the table, named after both; the names are quoted, in the case the database keeps unquoted names in (as insertTable writes them) */
@Override
public void createIndex(String tableName, String columnName) throws Exception
	{
	try
		{
		DatabaseMetaData meta=this.connection.getMetaData();
		// For example, table "orders" and column "id" on a database that upper-cases names give
		// index "ORDERS_ID" on "ORDERS" ("ID"). If the database stores mixed case, neither branch
		// applies and the names are used as given.
		if(meta.storesUpperCaseIdentifiers())
			{tableName=tableName.toUpperCase();
			columnName=columnName.toUpperCase();
			}
		else if(meta.storesLowerCaseIdentifiers())
			{tableName=tableName.toLowerCase();
			columnName=columnName.toLowerCase();
			}
		String sql="CREATE INDEX \""+tableName+"_"+columnName+"\" ON \""+tableName+"\" (\""+columnName+"\")";
		this.execute(sql);
		}
	catch(Exception ex)
		{ExceptionMonitor.add(ex);throw ex;}
	}

/**
 * Returns the exception unchanged, so a commit failure reaches the outer catch as the same object.
 */
private static Exception unwrap(Exception e)
	{return e;
	}
}
