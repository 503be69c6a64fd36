package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.SoldeBex.Shared.ExceptionMonitor;

public class DelayTimeDescriptor
{
	ModelContext owner;
	DelayTimeModel model;
	public DelayTimeModel getModel()
	{
		return model;
	}
	LayerList controller;

	// label strings, decoded when the class is loaded
	private static final String[] labels;
	static
	{
		String[] decoded = new String[7]; java.util.Arrays.fill(decoded, "");
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\u0002';
		int position = -1;
		outer:
		while (true)
		{
			int key = 92;
			position++;
			String chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
			int mode = -1;
			while (true)
			{
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				while (true)
				{
					if (charCount <= index)
					{
						String value = new String(chars).intern();
						switch (mode)
						{
							case 0:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
								{
									chunkLength = source.charAt(position);
									break;
								}
								labels = decoded;
								break outer;
							default:
								decoded[count++] = value;
								if ((position += chunkLength) < sourceLength)
								{
									chunkLength = source.charAt(position);
									continue outer;
								}
								source = "";
								sourceLength = "".length();
								chunkLength = '\u0004';
								position = -1;
								break;
						}
						key = 102;
						position++;
						chunk = source.substring(position, Math.min(position + chunkLength, source.length()));
						mode = 0;
						break;
					}
					int salt;
					switch (index % 7)
					{
						case 0:
							salt = 110;
							break;
						case 1:
							salt = 103;
							break;
						case 2:
							salt = 3;
							break;
						case 3:
							salt = 9;
							break;
						case 4:
							salt = 63;
							break;
						case 5:
							salt = 112;
							break;
						default:
							salt = 54;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ salt));
					index++;
				}
			}
		}
	}
	
	public DelayTimeDescriptor(DelayTimeModel model, LayerList controller)
	{
		// model / controller
		this.controller = controller;
		this.model = model;

		// owning context
		this.owner = model.getContext();
	}

	@Override
	public String toString()
	{
		try
		{
			// get selection state
			SelectionState ss = controller.getSelection();

			// shot?
			if (ss.shot)
			{
				// valid?
				int count = controller.getShotCount();
				if ((ss.index >= 0) && (ss.index < count))
				{
					// description
					double delay = model.getShotDelay(ss.index);
					int fileNumber = model.getShotIntValue(ss.index);
					String desc = owner.toString();
					desc += labels[3]
							+ String.format(labels[6], delay)
							+ labels[5]
							+ Integer.toString(fileNumber);
					return desc;
				}

				// default name
				return owner.toString();
			}

			// receiver
			int count = controller.getReceiverCount();
			if ((ss.index >= 0) && (ss.index < count))
			{
				// description
				double delay = model.getReceiverDelay(ss.index);
				int stationNumber = model.getReceiverIntValue(ss.index);
				String desc = owner.toString();
				desc += labels[0]
						+ String.format(labels[4], delay)
						+ labels[2]
						+ Integer.toString(stationNumber);
				return desc;
			}

			// default name
			return owner.toString();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return labels[1];
		}
	}
}
