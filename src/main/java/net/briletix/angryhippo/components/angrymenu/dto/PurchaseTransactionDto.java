/*
 * Records one purchase transaction as string fields plus a flag for whether it has been saved to
 * the cloud, and converts it to and from newline-separated key=value text ending in
 * END_OF_SERIALIZATION. loadFromString accepts the text that serialize produces, copyFrom
 * duplicates another record, and isValid checks the fields a record needs before use. equals
 * compares every field, including the flag.
 */
package net.briletix.angryhippo.components.angrymenu.dto;

import net.briletix.angryhippo.components.utils.StringUtils;

public class PurchaseTransactionDto
{
	
	// -------------------------------------------------------------------------------------------------------
	// Properties
	// -------------------------------------------------------------------------------------------------------

	public String platform = "";
	public String store = "";
	public String transactionId = "";
	public String udid="";
	public String username="";
	public String productId="";
	
	/**
	 * A boxed Boolean that equals and toString unbox, so it must not be set to null.
	 */
	public Boolean savedToCloud = false;
		
	// -------------------------------------------------------------------------------------------------------
	// Constructors
	// -------------------------------------------------------------------------------------------------------

	public PurchaseTransactionDto()
	{
		this.platform = "";
		this.store = "";
		this.transactionId = "";
		this.udid = "";
		this.savedToCloud = false;
		this.productId = "";
		this.username = "";
	}
	
	public void loadFromString(String s)
	{
		// Every key except username must appear or nothing is loaded; username is optional, so
		// text without that line still parses and leaves username empty.
		if (s!=null && !s.equals("") && s.indexOf("platform=")!=-1 && s.indexOf("store=")!=-1 
				&& s.indexOf("transactionid=")!=-1 && s.indexOf("udid=")!=-1 && s.indexOf("saved_to_cloud=")!=-1 && s.indexOf("productid=")!=-1)
		{
			if (s.indexOf("username=")==-1)
			{
				username = "";
			}
			else
			{
				username = StringUtils.toSafeString((Object) StringUtils.between(s, "username=", "\n"));
			}
			platform = StringUtils.between(s, "platform=", "\n");
			store = StringUtils.between(s, "store=", "\n");
			transactionId = StringUtils.between(s, "transactionid=", "\n");
			udid = StringUtils.between(s, "udid=", "\n");
			// serialize writes the Boolean as the text true or false, which is read back here.
			savedToCloud = StringUtils.parseBoolean(StringUtils.between(s, "saved_to_cloud=", "\n"));
			
			// productid is read up to the end marker, so serialize must keep it as the last entry.
			productId = StringUtils.between(s, "productid=", "END_OF_SERIALIZATION");
		}
	}
	
	public void copyFrom(PurchaseTransactionDto o)
	{
		if (o!=null)
		{
			this.platform = o.platform;
			this.store = o.store;
			this.transactionId = o.transactionId;
			this.udid = o.udid;
			this.savedToCloud = o.savedToCloud;
			this.productId = o.productId;
			this.username = o.username;
		}
	}
	
	/**
	 * transactionId and username may be empty; a record counts as valid once platform, store, udid
	 * and productId are all non-empty.
	 */
	public boolean isValid()
	{
		return (
				(
					platform != null &&
					store != null &&
					udid != null &&
					productId != null &&
					!platform.equals("") &&
					!store.equals("") &&
					!udid.equals("") &&
					!productId.equals("")
						
				)
		     );
	}
	
	/**
	 * For fields a, b, c, d, true, e and f the output is platform=a, store=b, transactionid=c,
	 * udid=d, saved_to_cloud=true and username=e each on its own line, then productid=f followed
	 * directly by END_OF_SERIALIZATION.
	 */
	public String serialize()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("platform=").append(platform).append("\n");
		sb.append("store=").append(store).append("\n");
		sb.append("transactionid=").append(transactionId).append("\n");
		sb.append("udid=").append(udid).append("\n");
		sb.append("saved_to_cloud=").append(savedToCloud).append("\n");
		sb.append("username=").append(username).append("\n");
		sb.append("productid=").append(productId).append("END_OF_SERIALIZATION");
		
		return sb.toString();
	}
	
	// -------------------------------------------------------------------------------------------------------
	// Core Overrides
	// -------------------------------------------------------------------------------------------------------
	
	@Override
	public boolean equals(Object o)
	{
		// Starts false, so any field mismatch leaves the result false.
		boolean retVal = false;
		
		if (this == o)
			retVal = true;
		else if (!(o instanceof PurchaseTransactionDto))
			retVal = false;
		else
		{
			PurchaseTransactionDto oSecond = (PurchaseTransactionDto)o;
			
			if (this.platform.equals(oSecond.platform) && 
					this.store.equals(oSecond.store) && 
					this.transactionId.equals(oSecond.transactionId) &&
					this.udid.equals(oSecond.udid) &&
					this.productId.equals(oSecond.productId) &&
					this.savedToCloud.booleanValue()==oSecond.savedToCloud.booleanValue() &&
					this.username.equals(oSecond.username))
				retVal = true;
			
		}
		
		return retVal;
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("\n-------------------------------------[DTOPurchaseTransaction]\n");
		sb.append("  platform  \t\t\t\t[" + platform + "]\n");
		sb.append("  store \t\t\t\t\t[" + store + "]\n");
		sb.append("  transactionid  \t\t\t\t[" + transactionId + "]\n");
		sb.append("  udid  \t\t\t\t\t[" + udid + "]\n");
		sb.append("  productid  \t\t\t\t[" + productId + "]\n");
		sb.append("  username  \t\t\t\t[" + username + "]\n");
		if (savedToCloud)sb.append("  saved_to_cloud  \t\t\t[TRUE]\n");
		else sb.append("  saved_to_cloud  \t\t\t[FALSE]\n");
		sb.append("\n");
		return sb.toString();
	}

}
