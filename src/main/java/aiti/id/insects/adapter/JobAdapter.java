/*
 * Shows a list of Job records in a RecyclerView, one item_job row per job, filling the code, name,
 * type and status text views from the Job at each position. The caller supplies the list and may
 * register one click listener. Each view holder copies that listener when it is created and
 * forwards row taps to it with the tapped adapter position, so the listener must be set before the
 * list first lays out its rows.
 */
package aiti.id.insects.adapter;

import aiti.id.insects.R;
import aiti.id.insects.model.Job;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class JobAdapter extends RecyclerView.Adapter<JobAdapter.JobViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Held by reference, so after changing its contents the caller must notify the adapter,
     * because getItemCount and binding read it directly.
     */
    private List<Job> job;
    private Context context;
    private OnItemClickListener onItemClickListener;

    public JobAdapter(List<Job> list, Context context) {
        this.job = list;
        this.context = context;
    }

    @Override
    public @NonNull JobViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_job, parent, false);
        // Passes the listener current at creation time; holders created earlier keep whatever
        // listener they got, including null.
        return new JobViewHolder(view, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull JobViewHolder holder, final int position) {
        Job model = job.get(position);
        holder.kode.setText(model.getKode());
        holder.nama.setText(model.getNama());
        holder.jenis_job.setText(model.getJob_type());
        holder.status_job.setText(model.getStatus_job());

    }

    @Override
    public int getItemCount() {
        return job.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public class JobViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ProgressBar progressBar;
        ImageView imageView;
        TextView kode, nama, jenis_job, status_job;

        OnItemClickListener onItemClickListener;

        public JobViewHolder(View itemView, OnItemClickListener onItemClickListener) {
            super(itemView);
            itemView.setOnClickListener(this);

            kode = itemView.findViewById(R.id.kode_job);
            nama = itemView.findViewById(R.id.nama_job);
            jenis_job = itemView.findViewById(R.id.jenis_job);
            status_job = itemView.findViewById(R.id.status_job);
            this.onItemClickListener = onItemClickListener;
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a row is being
            // removed or before a data change is laid out; the value is passed on as is, so the
            // listener can receive -1.
            onItemClickListener.onItemClick(v, getAdapterPosition());
        }

    }
}
