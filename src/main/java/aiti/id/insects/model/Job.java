/*
 * Data holder that Gson fills by matching JSON keys to these private fields, since there are no
 * setters. JobActivity reads the fields through the getters and forwards them as intent extras. A
 * key missing from the JSON leaves its string null, or the id 0.
 */
package aiti.id.insects.model;

/** One job (kegiatan) of the server's job list; the fields are its JSON keys. */
public class Job {
    private int id;
    /**
     * The dates stay the strings received from the server; nothing here parses them.
     */
    private String kode, nama, sasaran, tgl_mulai, tgl_akhir, job_type, owner, koordinator, status_job;

    public int getId() {
        return id;
    }

    public String getKode() {
        return kode;
    }

    public String getNama() {
        return nama;
    }

    public String getSasaran() {
        return sasaran;
    }

    public String getTgl_mulai() {
        return tgl_mulai;
    }

    public String getTgl_akhir() {
        return tgl_akhir;
    }

    public String getJob_type() {
        return job_type;
    }

    public String getOwner() {
        return owner;
    }

    public String getKoordinator() {
        return koordinator;
    }

    public String getStatus_job() {
        return status_job;
    }
}
