import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class Query {
    public static void main(String[] args) throws SQLException {
        String url = "jdbc:oracle:thin:@//localhost:1521/service";
        String sql = "select DEPTNO, DNAME, LOC from DEPT";
        try (Connection conn = DriverManager.getConnection(url, args[0], args[1]);
             PreparedStatement stmt = conn.prepareStatement(sql);
             ResultSet rs = stmt.executeQuery()) {
            ResultSetMetaData md = rs.getMetaData();
            while (rs.next()) {
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    System.out.print(rs.getString(i) + "\t");
                }
                System.out.println();
            }
        }
    }
}
