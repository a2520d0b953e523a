/*
 * What a file scan lists. The default lists every entry but hidden ones (names starting with ".").
 */
package common.app.data.scan;

public class ScanConfig {
    public ScanConfig build() {
        return this;
    }
}
