/*
 * String key/value payload for callbacks, preset with state "0" and an empty msg. Entries come in
 * through setData, setState and setMsg, or from flat table text through setTable. serialize writes
 * all of them out as Lua source that builds and returns a table named data.
 */
package com.velreria.common.datastruct;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CallBackDataStruct
{
	protected HashMap<String, String> _DataMap = new HashMap<String, String>();
	
	public CallBackDataStruct()
	{
		_DataMap.put("state", "0");
		_DataMap.put("msg", "");
	}
	
	public void setData(String key, String value)
	{
		// Null or empty keys are ignored. A null value is stored, and serialize writes it as the
		// text null.
		if( key != null && !key.isEmpty() )
		{
			_DataMap.put( key, value );
		}
	}
	
	public final void setState(int _state)
	{
		_DataMap.put( "state", Integer.toString(_state) );
	}
	
	public final void  setMsg( String _msg)
	{
		_DataMap.put( "msg", _msg);
	}

    public String getData(String key, String default_value)
	{
		String value = default_value;
		// A key stored with a null value returns null, not default_value.
		if( _DataMap.containsKey(key) )
		{
			value = _DataMap.get(key);
		}
		return value;
	}

    /*
     * 将字符串中的table表解析(仅限于二级结构)
     * 格式
     * {
     *  key = "value",
     *  ...
     * }
     */
    public final void setTable(String table)
    {
    	try
        {
            // Braces are stripped and commas become line breaks, so { name = "abc", lv = 3 }
            // yields name=abc and lv=3. Nested tables are flattened. A comma inside a value also
            // splits it, and each line is cut at its first '=', so a=b=c gives key a and value
            // b=c.
            String str_bys = table.replaceAll("[{]", "");
            str_bys = str_bys.replaceAll("[}]", "");
            str_bys = str_bys.trim();
            str_bys = str_bys.replaceAll(",", "\n");
            BufferedReader in = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(str_bys.getBytes())));

            String line;
            while ( (line = in.readLine()) != null )
            {
                int idx = line.indexOf("=");
                if( idx > -1 )
                {
                	String key = line.substring(0, idx);
                    key = key.replaceAll("\"", "");
                    key = key.trim();
                    String value = line.substring(idx + 1);
                    value = value.replaceAll("\"", "");
                    value = value.trim();
                    setData(key, value);
                }
            }
            // Lines without '=' are skipped. A null table throws inside the try and is only
            // printed.
            in.close();
        } catch (Exception e)
		{
			e.printStackTrace();
		}
    }

    /*
     * 将数据转为lua的table
     * 格式
     * local data = {}
     * data.key="value"
     * ...
     * return data
     */
    public String serialize()
    {
    	String table_data = "local data = {}\n";
    	// Entries come out in HashMap order, not in insertion order. Each value is written as a
    	// Lua string literal, with its backslashes, quotes and line breaks escaped.
    	Iterator<Map.Entry<String, String>> iter = _DataMap.entrySet().iterator();
    	while (iter.hasNext())
    	{
    		  Map.Entry<String, String> entry = iter.next();
    		  String key = entry.getKey();
    		  String value = String.valueOf(entry.getValue()).replace("\\", "\\\\").replace("\"", "\\\"")
    				  .replace("\n", "\\n").replace("\r", "\\r");
    		  // Keys are written unescaped, so a key must be a valid Lua name. State 1 becomes
    		  // data.state="1", and a msg of a"b becomes data.msg="a\"b".
    		  table_data += "data." + key + "=\"" + value + "\"\n";
    	}
    	table_data += "return data";
    	return table_data;
	}
}
