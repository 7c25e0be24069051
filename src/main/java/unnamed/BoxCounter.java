/*
 * Licence parameter portierLimit, whose current value getLimit reads as the BOITIER row count on
 * every call; the constructor sets its codec and an AppConfig default.
 */
package unnamed;

import java.sql.ResultSet;
import java.sql.SQLException;

public final class BoxCounter extends LicenceParameter {
    public BoxCounter() {
        this.parameterName = "portierLimit";
        this.valueCodec = new Cipher("EF4FBC0C0F3C6C95FAECCDC49BBB22CB", 1601191184);
        this.defaultValue = AppConfig.pageSize;
    }

    @Override
    public final int getLimit() throws SQLException {
        ResultSet result;
        (result = DatabaseManager.getConnection().prepareStatement("SELECT COUNT(*) FROM BOITIER").executeQuery()).next();
        return result.getInt(1);
    }
}
