/*
 * Keeps a single sent-to-market flag and stores it as a file at a fixed path in the app's private
 * storage. saveToDisk writes the serialize output there, exists2 checks whether the file is
 * present and delete removes it. All three build the path through diskPath, so they always address
 * the same file.
 */
package net.briletix.angryhippo.components.angrymenu.dto;

import android.content.Context;

import java.io.File;

import net.briletix.angryhippo.ads.AppActions;
import net.briletix.angryhippo.components.utils.FileUtils;

public class TransactionInProgressDto
{
	
	// -------------------------------------------------------------------------------------------------------
	// Properties
	// -------------------------------------------------------------------------------------------------------

	public Boolean sentToMarket = true;
		
	// -------------------------------------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------------------------------------

	public TransactionInProgressDto()
	{
		this.sentToMarket = true;
	}
	
	public String serialize()
	{
		StringBuffer sb = new StringBuffer();
		// For the default value this produces sent_to_market=true followed directly by
		// END_OF_SERIALIZATION.
		sb.append("sent_to_market=").append(sentToMarket).append("END_OF_SERIALIZATION");
		
		return sb.toString();
	}
	
	/**
	 * Helper method to save to disk in private data
	 * @return boolean
	 */
	public boolean saveToDisk(Context c)
	{
		boolean retVal = false;
		
		try
		{
			// Any exception from the write is swallowed and shows only as a false return.
			FileUtils.writeFile(diskPath(c), this.serialize());
			
			retVal = true;
					
		}
		catch (Exception e){ }
		
		return retVal;
	}
	
	public boolean delete(Context c)
	{
		FileUtils.deleteFile(diskPath(c));
		// Returns true without checking whether the file existed or was removed.
		return true;
	}
	
	public boolean exists2(Context c)
	{
        return FileUtils.fileExists(diskPath(c));
	}

	private String diskPath(Context c)
	{
		// getDir creates the storage directory if it is absent; the file name is constant, so only
		// one such record exists per app.
		return c.getDir("storage", Context.MODE_PRIVATE).getAbsolutePath() + 
				File.separator + AppActions.miscCacheDir + File.separator + "IAP_DISK_NAME";
	}

	
	// -------------------------------------------------------------------------------------------------------
	// Core Overrides
	// -------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean equals(Object o)
	{
		boolean retVal = true;
		
		if (this == o)
			retVal = true;
		else if (!(o instanceof TransactionInProgressDto))
			retVal = false;
		else
		{
			TransactionInProgressDto oSecond = (TransactionInProgressDto)o;
			
			// Only the flag is compared, and both values must be non-null to unbox.
			if (this.sentToMarket.booleanValue()!=oSecond.sentToMarket.booleanValue())
				retVal = false;
		}
			
		return retVal;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n-------------------------------------[DTOTransactionInProgress]\n");
		if (sentToMarket)sb.append("  sent_to_market  \t\t\t[TRUE]\n");
		else sb.append("  sent_to_market  \t\t\t[FALSE]\n");
		sb.append("\n");
		return sb.toString();
	}

}
