/*
 * Data holder that Gson fills from JSON keys matching these private fields. It holds the report
 * itself (description, recording time, document URL and coordinates) alongside the reporter's
 * name, nrp, organisation, contact numbers, radio code and photo URL. Missing strings stay null
 * and missing numbers 0.
 */
package aiti.id.insects.model;

/** One report of a job with its reporter, as the server lists it (mo_hasil_kegiatan). */
public class JobReport {
    private int id;
    private String deskripsi, tanggal_catat, doc_url;
    /**
     * Doubles, unlike the other fields, so the coordinates can be used as numbers without parsing.
     */
    private double lat, lon;
    private String nama, nrp_nip, organisasi, no_hp, no_wa, kode_radio, photo_url;

    public int getId() {
        return id;
    }

    public String getDeskripsi() {
        return deskripsi;
    }

    public String getTanggal_catat() {
        return tanggal_catat;
    }

    public String getDoc_url() {
        return doc_url;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }

    public String getNama() {
        return nama;
    }

    public String getNrp_nip() {
        return nrp_nip;
    }

    public String getOrganisasi() {
        return organisasi;
    }

    public String getNo_hp() {
        return no_hp;
    }

    public String getNo_wa() {
        return no_wa;
    }

    public String getKode_radio() {
        return kode_radio;
    }

    public String getPhoto_url() {
        return photo_url;
    }
}
