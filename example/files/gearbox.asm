gearbox assembly
