package aiti.id.insects.model;

/** One document of a job report, as the server lists it (viewMoDocReport rows). */
public class JobReportDoc {
    private String doc_url;
}
