/*
 * Entity holding the three master-data ids: area, territory and market. Each id starts at -1 until
 * a setter assigns it, and matches treats two entities as equal when all three ids are equal.
 */
package com.cysania.collection.framework.settings;

import store.SettingsEntity;

/**
 * MasterDataSettings entity holding the master data setup: area, territory
 * and market ids.
 * 
 */
public class MasterDataSettings extends SettingsEntity {

	private long areaId = -1l;
	private long territoryId = -1l;
	private long marketId = -1l;

	/**
	 * The constructor is protected, so callers outside the package get instances through
	 * SettingsFactory.
	 */
	protected MasterDataSettings(){

	}

	public long getAreaId() {
		return areaId;
	}

	public long getMarketId() {
		return marketId;
	}

	public long getTerritoryId() {
		return territoryId;
	}

	/**
	 * Returns false for null or for any other type. All three ids must be equal, so two entities
	 * with the same area and different markets do not match.
	 */
	public boolean matches(Object _object) {
		if (_object instanceof MasterDataSettings) {

			MasterDataSettings masterDataSetting = (MasterDataSettings) _object;
			if (areaId == masterDataSetting.getAreaId()
					&& marketId == masterDataSetting.marketId
					&& territoryId == masterDataSetting.territoryId) {
				return true;
			}
		}

		return false;
	}

	public void setAreaId(long areaId) {
		this.areaId = areaId;
	}

	public void setMarketId(long marketId) {
		this.marketId = marketId;
	}

	public void setTerritoryId(long territoryId) {
		this.territoryId = territoryId;
	}
}
