/*
 * Shows JobReport entries as item_job_detail rows, each with a description, a recorded date and a
 * photo that Glide loads from the server photo folder when the report has a document path. One
 * listener interface carries four callbacks: a tap on the whole row, on the map button, on the
 * person button or on the photo. The listener is handed to each holder when it is created. Every
 * click handler checks that a listener is set and that the holder still has an adapter position
 * before calling back, so taps with no listener or during removal are ignored.
 */
package aiti.id.insects.adapter;

import aiti.id.insects.R;
import aiti.id.insects.app.AppConfig;
import aiti.id.insects.model.JobReport;
import aiti.id.insects.model.JobReportDoc;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

public class JobDetailAdapter extends RecyclerView.Adapter<JobDetailAdapter.JobDetailViewHolder> {

    /**
     * Each callback receives the clicked view and the row's adapter position, which indexes the
     * same report list that onBindViewHolder reads.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
        void onMapClick(View view, int position);
        void onPersonClick(View view, int position);
        void onPhotoClick(View view, int position);
    }

    /**
     * The constructor's list, held by reference and read directly for both the item count and
     * binding.
     */
    private List<JobReport> jobReports;
    private List<JobReportDoc> jobReportDocs;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public JobDetailAdapter(List<JobReport> jobReports, Context context) {
        this.jobReports = jobReports;
        this.context = context;
    }

    @Override
    public @NonNull JobDetailViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_job_detail, parent, false);
        // Holders keep the listener present at this moment, so setOnItemClickListener must run
        // before rows are created for its listener to reach them.
        return new JobDetailViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull JobDetailViewHolder holder, final int position) {
        JobReport model = jobReports.get(position);
        holder.deskripsi.setText(model.getDeskripsi());
        holder.tanggal_catat.setText(model.getTanggal_catat());

        // Only load a photo when the report actually has a document
        if (model.getDoc_url() != null && !model.getDoc_url().equals("") && !model.getDoc_url().equals("null") && !model.getDoc_url().isEmpty()) {
           // doc_url is a path relative to AppConfig.URL_PHOTO_ORI, so a value of a.jpg loads
           // URL_PHOTO_ORI + a.jpg. The check above treats the text null the same as a missing
           // path. thumbnail(0.5f) first shows a half-size version of the same image while the
           // full one loads.
           Glide
                    .with(context)
                    .load(AppConfig.URL_PHOTO_ORI + model.getDoc_url())
                    .thumbnail(0.5f)
                   .into(holder.imageView);
        } else {
            // A recycled row must not keep the photo of the report it showed before.
            Glide.with(context).clear(holder.imageView);
            // R.drawable.photo serves as the placeholder for reports without a document.
            holder.imageView.setImageResource(R.drawable.photo);
        }
    }

    @Override
    public int getItemCount() {
        return jobReports.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Wires four separate click targets: the whole row, the photo and the two image buttons, each
     * reporting to its own callback.
     */
    public class JobDetailViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        ImageView imageView;
        TextView deskripsi, tanggal_catat, lat, lon, pelapor;
        ImageButton btnMap, btnPerson;
        OnItemClickListener onItemClickListener;

        public JobDetailViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);

            deskripsi = itemView.findViewById(R.id.jrDesc);
            tanggal_catat = itemView.findViewById(R.id.jrTgl);
            imageView = itemView.findViewById(R.id.jdImage);
            btnMap = itemView.findViewById(R.id.btnjrMap);
            btnPerson = itemView.findViewById(R.id.btnJrPerson);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        int position = getAdapterPosition();
                        // NO_POSITION means the row was removed or the adapter changed and has not
                        // been laid out yet; the tap is dropped instead of reporting a stale
                        // index.
                        if (position != RecyclerView.NO_POSITION) {
                            onItemClickListener.onItemClick(view, position);
                        }
                    }
                }
            });

            btnMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener!=null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            onItemClickListener.onMapClick(view, position);
                        }
                    }
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener!=null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            onItemClickListener.onPhotoClick(view, position);
                        }
                    }
                }
            });

            btnPerson.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener!=null) {
                        int position = getAdapterPosition();
                        if (position != RecyclerView.NO_POSITION) {
                            onItemClickListener.onPersonClick(view, position);
                        }
                    }
                }
            });
        }
    }
}
