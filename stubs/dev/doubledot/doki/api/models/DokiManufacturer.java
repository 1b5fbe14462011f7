// Stand-in for the Doki library (JitPack only, not served here): a phone maker's entry, as stored in JSON.
package dev.doubledot.doki.api.models;

public class DokiManufacturer {
    public String name;
    public String explanation;
    public String user_solution;
    public int award;
}
