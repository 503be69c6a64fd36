package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

import static org.junit.jupiter.api.Assertions.*;

import com.BrasaLin.Refraction.StaticsProject;
import com.BrasaLin.Refraction.Eikonal2D.Eikonal2DModel;
import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;
import com.SoldeBex.Ensemble.Ensemble;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The model time-shift worker with a 2D model of the project, and the model's first-arrival times. */
class ModelTimeShiftWorkerTest
{
	StaticsProject project;

	@AfterEach
	void close() throws Exception
	{
		project.close();
	}

	/* a 2D model "line2d" along x from (0, 0): 41 by 11 nodes 5 m apart from elevation 100, all at 1000 m/s */
	static void writeModel(File folder) throws Exception
	{
		assertTrue(folder.mkdirs());
		ParameterTree parameters = new ParameterTree();
		parameters.double_put("x0", 0);
		parameters.double_put("y0", 0);
		parameters.double_put("azimuth", 90);
		parameters.double_put("dx", 5);
		parameters.double_put("dz", 5);
		parameters.double_put("top", 100);
		parameters.int_put("nx", 41);
		parameters.int_put("nz", 11);
		parameters.save(new File(folder, Eikonal2DModel.MODEL_FILE).getPath());
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(folder, Eikonal2DModel.VELOCITY_FILE))))
		{
			for (int i = 0; i < 41 * 11; i++)
				out.writeFloat(1000f);
		}
	}

	@Test
	void loadsTheChosenModelAndShiftsUpToTheHiddenHeaderNames(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		writeModel(new File(project.folder, "line2d"));
		ModelTimeShiftWorker worker = new ModelTimeShiftWorker();
		// the model folder (a hidden name in the project folder: the folder itself) and the chosen model (a hidden key)
		worker.parameterTree().string_put("", "line2d");
		worker.editorWidget();
		assertEquals(3, worker.directoryCombo.getItemCount(), "FWI, TraceTable and line2d");
		assertNotNull(worker.model);

		Ensemble shot = new Ensemble();
		int station = shot.dictionary().addEntry("Shot", "Station", DataType.Int);
		shot.addTrace().header().putInt(station, 1);
		worker.performWork(shot);
		// the shift stops where it looks up the source X header by its hidden name (ModelTimeShiftWorker.java:389)
		assertFalse(worker.success);
		assertTrue(worker.errorMessage.startsWith("The trace header has no entry"), worker.errorMessage);
	}

	@Test
	void firstArrivalTimesOfTheModel(@TempDir Path home) throws Exception
	{
		project = StaticsProject.open(home);
		writeModel(new File(project.folder, "line2d"));
		Eikonal2DModel model = new Eikonal2DModel("line2d");
		assertTrue(model.load());
		model.setSource(-9999, 50, 0, 100, 0, 150);
		assertEquals(100.0, model.travelTime(-9999, 150, 0, 100), 2.0, "100 m at 1000 m/s");
		assertEquals(Math.hypot(60, 40), model.travelTime(-9999, 110, 0, 60), 2.0, "down and across");
		model.setSource(2, 50, 0, 100, 30, 150);
		assertEquals(50.0, model.travelTime(2, 90, 0, 100), 2.0, "30 m off the line and 40 along");
		assertEquals(99999f, model.travelTime(3, 90, 0, 100));
	}
}
