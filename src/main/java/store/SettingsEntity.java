package store;

/**
 * Common base of the settings entities kept by SettingsProvider (scanner and master data settings).
 */
public abstract class SettingsEntity
{
}
