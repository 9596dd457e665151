package it.garlevan.tpf.common.containers;

import java.io.Serializable;
import java.util.HashMap;

/** La LHashedTable implementa una tabella in cui la PRIMA COLONNA E' UNA KEY.
 * I dati vengono conservati usando come chiave la prima colonna e come dato slave
 * la prima colonna = valore, la seconda colonna = valore e cosi' via
 *
 */

public class LHashedTable extends LTable implements Serializable 
{
	/**
	 * Maps a column 0 value to its row index. It must be rebuilt after any change that moves rows.
	 */
	HashMap<String,Integer> hmKeys= new HashMap<String,Integer>(); 
	
	public LHashedTable() { }
	
	/**
	 * With duplicate keys the last row wins.
	 */
	public synchronized void rehash() // e' pubblica in modo da poterla forzare 
	{
		this.hmKeys= new HashMap<String, Integer>(); // devo rigenerare tutto
		for(int row=0; row< this.numRows(); row++)
		{
			String stKey= super.getS(row, 0);
			this.hmKeys.put(stKey, row);
		}
	}

	public int getRowFromKey(String stKey)
	{
		if (hmKeys.containsKey(stKey))
			return hmKeys.get(stKey);
		
		// An unknown key returns numRows(), one past the last row, so the access that follows
		// fails.
		return super.numRows(); // questo causera' piu' o meno sicuramente un'eccezione
	}

	public String   getS(String key, int column)
	{
		int row= getRowFromKey(key);
		return super.getS(row, column);
	}

	public int   getI(String key, int column)
	{
		int row= getRowFromKey(key);
		return super.getI(row, column);
	}

	public void  putS(String key, int column, String value) 
	{ 
		// An unknown key gives the out-of-range row, and the put then fails on it.
		int row= getRowFromKey(key);
		
		if (column==0) 
			this.reKey(row, value);
		else
			this.checkKey(key, row); // almeno controllo che non ci sia disallineamento
		super.putS(row, column, value); 
	}
	
	public void  putS(int row, int column, String value) 
	{ 
		if (column==0) 
			this.reKey(row, value);

		super.putS(row, column, value); 
	}
	
	public void  putI(String key, int column, int value) 
	{ 
		int row= getRowFromKey(key);
		
		if (column==0)
		{
			String stV= ""+value;
			this.reKey(row, stV);
		}
		super.putI(row, column, value); 
	}
	
	public void  putI(int row, int column, int value) 
	{ 
		if (column==0)
		{
			String stV= ""+value;
			this.reKey(row, stV);
		}
		super.putI(row, column, value); 
	}
	
	public void  putIS(String key, int column, String value) 
	{ 
		int row= getRowFromKey(key);
		
		if (column==0)  this.reKey(row, value);
		super.putIS(row, column, value); 
	}
	
	public void  putIS(int row, int column, String value) 
	{ 		
		if (column==0)  this.reKey(row, value);
		super.putIS(row, column, value); 
	}
	
	private void reKey(int iRow, String stKey)
	{
		String stOldKey= super.getS(iRow, 0);
		// If another row shares the new key, its mapping is replaced by this row.
		this.hmKeys.remove(stOldKey);	this.hmKeys.put(stKey, iRow); // rimappa le nuove chiavi
	}
	
	private void checkKey(String stKey, int iRow) 
	{
		String stOldKey= super.getS(iRow, 0);
		// controlla che le righe corrispondano, se no mi mette la chiave originale
		if (!stOldKey.equals(stKey)) 
		{			
			// riallinea la chiave
			this.hmKeys.remove(stOldKey); this.hmKeys.put(stKey, iRow);
			super.putS(iRow, 0, stKey);
		}
	}
	
	
	
	/**
	 * Sort String
	 * @param colonna
	 * @param modeAsc
	 */
	public void sort(int	colonna, boolean modeAsc)
	{
		super.sort(colonna, modeAsc);
		// Sorting, deleting and appending shift row positions, so each of them rebuilds the whole
		// index.
		this.rehash();
	}
	
	public void deleteRow(int row)
	{
		super.deleteRow(row);
		this.rehash();
	}
	
	public void concat(LTable Next) 
	{	
		super.concat(Next);
		this.rehash();
	}
	
	public void addLtRow(LTable lt, int row)
	{
		super.addLtRow(lt, row);
		this.rehash();
	}
	
}
