// Stand-in for the platform's API: a service the platform runs when it upgrades the database.
package kd.bos.service.upgrade;

public interface IUpgradeService {
    UpgradeResult beforeExecuteSqlWithResult(String version, String iteration, String cloudAndAppName, String sqlFileName);
}
