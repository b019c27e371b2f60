package com.cysania.collection.framework.sync;

import java.io.Serializable;

/**
 * Area, territory and market of a collector as returned by the server login; -1 = unknown.
 */
public class AreaTerritoryMarketInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final long areaId;
	private final long territoryId;
	private final long marketId;

	public AreaTerritoryMarketInfo(long areaId, long territoryId, long marketId)
	{
		this.areaId = areaId;
		this.territoryId = territoryId;
		this.marketId = marketId;
	}

	public long getAreaId()
	{
		return areaId;
	}

	public long getTerritoryId()
	{
		return territoryId;
	}

	public long getMarketId()
	{
		return marketId;
	}
}
